/*
 * Carries a server reply of message envelopes plus mailbox counters and a UID state.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when a key is absent from the payload.
 */
@Serializable
data class EnvelopeServerResponseModel(
    val messages: List<EnvelopeModel>? = null,
    val recent: Int? = null,
    val unread: Int? = null,
    val totalMessages: Int? = null,
    val state: MsgUidState? = null,
    val totalQueryMessages: Int? = null,
    val items: Int? = null
)
