package lv.inbox.v2.promotion.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The read-state twin of [UnreadItem]: each value may be JSON null, and the Kotlin names differ
 * from the JSON keys.
 */
@Serializable
data class ReadItem(
    @SerialName("ico")
    val icoRead: String?,
    @SerialName("text")
    val textRead: String?,
    @SerialName("background")
    val backgroundRead: String?,
)
