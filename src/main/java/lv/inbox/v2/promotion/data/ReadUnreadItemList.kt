package lv.inbox.v2.promotion.data

import kotlinx.serialization.Serializable

/**
 * One promotion config's styling: the item used while the message is read and the one used while
 * it is unread. Either part may be missing.
 */
@Serializable
data class ReadUnreadItemList(
    val read: ReadItem? = null,
    val unRead: UnreadItem? = null,
)
