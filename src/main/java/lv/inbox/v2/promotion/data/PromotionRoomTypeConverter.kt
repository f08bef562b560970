package lv.inbox.v2.promotion.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores the promotion map of a PromotionListResponse in one text column as JSON.
 */
class PromotionRoomTypeConverter {

  @androidx.room.TypeConverter
  fun convertFromMapToJSONString(promotionMap: Map<String, ReadUnreadItemList>): String {
    return Gson().toJson(promotionMap)
  }

  @androidx.room.TypeConverter
  fun convertFromJSONStringToMap(jsonString: String?): Map<String, ReadUnreadItemList> {
    val listType = object : TypeToken<Map<String, ReadUnreadItemList?>?>() {}.type
    return Gson().fromJson(jsonString, listType)
  }
}
