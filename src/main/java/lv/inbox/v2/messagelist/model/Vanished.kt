/*
 * Serializable list of message UIDs; msguids is required when decoding.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
data class Vanished(
    val msguids: List<Long>,
)
