/*
 * Defines the promotion payload, deserialized by kotlinx.serialization and stored as a Room row
 * whose primary key is the whole app_promotion map.
 */
package lv.inbox.v2.promotion.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "promotion_table")
data class PromotionListResponse(
    @PrimaryKey
    @ColumnInfo(name = "app_promotion")
    val app_promotion: Map<String, ReadUnreadItemList> = emptyMap()
)
