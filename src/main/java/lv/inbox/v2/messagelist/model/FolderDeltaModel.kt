/*
 * Serializable pairing of a Delta and a MsgUidState, both required when decoding.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
data class FolderDeltaModel(
    val delta: Delta,
    val state: MsgUidState) {
}
