/*
 * Pairs a list of message UIDs with a single shared state, as serializable data.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
data class MsgUIDSetApiModel(val msguids: List<Long>, val state: MsgUidState)
