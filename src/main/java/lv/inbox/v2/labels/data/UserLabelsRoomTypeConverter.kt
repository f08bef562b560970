package lv.inbox.v2.labels.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a list of user labels in one text column as JSON.
 */
class UserLabelsRoomTypeConverter {

  @androidx.room.TypeConverter
  fun convertFromListToJSONString(userLabels: List<UserLabel>): String {
    return Gson().toJson(userLabels)
  }

  @androidx.room.TypeConverter
  fun convertFromJSONStringToList(jsonString: String?): List<UserLabel> {
    val listType = object : TypeToken<List<UserLabel>>() {}.type
    return Gson().fromJson(jsonString, listType)
  }
}
