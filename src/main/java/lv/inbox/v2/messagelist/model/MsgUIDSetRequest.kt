/*
 * Serializable request body holding a list of Long message UIDs and a fetch flag.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
data class MsgUIDSetRequest(val msguids: List<Long>, val fetch: Boolean)
