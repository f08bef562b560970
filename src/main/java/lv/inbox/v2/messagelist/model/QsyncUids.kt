/*
 * Serializable pairing of message UIDs with a MsgUidState; both fields are required.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
data class QsyncUids(
    val msguids: List<Long>,
    val state: MsgUidState,
)
