/*
 * Holds the icon, text and background strings of an unread item, read from the JSON keys ico, text
 * and background.
 */
package lv.inbox.v2.promotion.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UnreadItem(
    @SerialName("ico")
    val icoUnread: String?,
    @SerialName("text")
    val textUnread: String?,
    @SerialName("background")
    val backgroundUnread: String?,
)
