/*
 * Room type converters that store list, map and Promotion fields as JSON text and read them back.
 * EmailAddress lists use kotlinx.serialization through the shared json instance, and the rest use
 * a new Gson per call, so each pair must stay on one library.
 */
package lv.inbox.v2.messagelist.datasource.local

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.reflect.typeOf
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.Promotion
import lv.inbox.v2.promotion.data.ReadUnreadItemList

class TypeConverter {

  /**
   * With ignoreUnknownKeys, stored EmailAddress JSON that has extra fields still decodes instead
   * of failing.
   */
  val json = Json { ignoreUnknownKeys = true }

  @androidx.room.TypeConverter
  fun fromEmailAddressList(value: List<EmailAddress>): String {
    return json.encodeToString(json.serializersModule.serializer(typeOf<List<EmailAddress>>()), value)
  }

  @Suppress("UNCHECKED_CAST")
  @androidx.room.TypeConverter
  fun toEmailAddressList(value: String): List<EmailAddress> {
    // serializer(typeOf) returns an untyped KSerializer, so the decoded value has to be cast back
    // to the list type.
    return json.decodeFromString(json.serializersModule.serializer(typeOf<List<EmailAddress>>()), value) as List<EmailAddress>
  }

  @androidx.room.TypeConverter
  fun fromFlagList(value: List<String>): String {
    return Gson().toJson(value)
  }

  @androidx.room.TypeConverter
  fun fromStringToList(value: String): List<String> {
    // The anonymous TypeToken subclass keeps the List<String> type argument at runtime, so Gson
    // can build the right type.
    val listType = object : TypeToken<List<String>>() {}.type
    return Gson().fromJson(value, listType)
  }

  @androidx.room.TypeConverter
  fun convertFromMapToJSONString(promotionMap: Map<String, ReadUnreadItemList>): String {
    return Gson().toJson(promotionMap)
  }

  @androidx.room.TypeConverter
  fun convertFromJSONStringToMap(jsonString: String?): Map<String, ReadUnreadItemList> {
    val listType = object : TypeToken<Map<String, ReadUnreadItemList?>?>() {}.type
    return Gson().fromJson(jsonString, listType)
  }

  @androidx.room.TypeConverter
  fun fromPromotion(promotion: Promotion?): String? = Gson().toJson(promotion)

  @androidx.room.TypeConverter
  fun toPromotion(promotionJson: String?): Promotion? {
    // A null column returns null without calling Gson.
    return promotionJson?.let {
      val type = object : TypeToken<Promotion?>() {}.type
      Gson().fromJson<Promotion>(it, type)
    }
  }
}
