/*
 * Serializable data class pairing an account and folder with a list of msguids.
 */
package lv.inbox.v2.sync.envelopes.actions

import kotlinx.serialization.Serializable

@Serializable
data class DeleteAction(
    val account: String,
    val folder: String,
    val msguids: List<Long>
)
