/*
 * Serializable record of a request to move messages between two folders.
 */
package lv.inbox.v2.sync.envelopes.actions

import kotlinx.serialization.Serializable

@Serializable
data class MessagesMoveAction(
    val msguids: List<Long>,
    val fromFolder: String,
    val toFolder: String,
)
