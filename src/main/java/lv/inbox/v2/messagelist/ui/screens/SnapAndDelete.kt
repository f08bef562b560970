/*
 * Once an item has settled dismissed toward the start, snaps it back to rest and reports its uid
 * for deletion.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import lv.inbox.v2.messagelist.model.EnvelopeModel

suspend fun snapAndDelete(
    dismissState: DismissState,
    onDeleteClick: (Long) -> Unit,
    envelope: EnvelopeModel,
) {
    // Any other value, including an end-direction dismissal, does nothing.
    if (dismissState.currentValue == DismissValue.DismissedToStart) {
        try {
            dismissState.snapTo(DismissValue.Default)
        } finally {
            onDeleteClick(envelope.msguid)
        }
    }
}
