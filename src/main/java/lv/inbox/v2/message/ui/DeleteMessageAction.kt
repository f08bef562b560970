package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Handles the delete action for a message: removes temporarily, calls callback, and shows undo snackbar.
 */
internal class DeleteMessageAction(
    private val envelopeViewModel: EnvelopeListViewModel,
    private val envelope: EnvelopeModel,
    private val baseDisplayList: List<EnvelopeModel>,
    private val onDeleteMessageClick: (EnvelopeModel) -> Unit,
    private val snackbarJobHolder: SnackbarJobHolder,
    private val scope: CoroutineScope,
    private val temporarilyDeletedMsgUids: MutableState<Set<Long>>,
    private val undoableDeletions: MutableState<List<UndoableMessageDeletion>>,
    private val snackbarActive: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Temporarily remove from list and get index
        val removed =
            envelopeViewModel.removeEnvelopeTemporarily(envelope.msguid)
        // Falls back to the position in baseDisplayList when the view model returns null; a
        // missing uid gives -1, which is clamped to 0 so a restore goes to the top.
        val originalIndex = removed?.second ?: baseDisplayList.indexOfFirst {
            it.msguid == envelope.msguid
        }.coerceAtLeast(0)
        // Mark as pending delete
        temporarilyDeletedMsgUids.value =
            temporarilyDeletedMsgUids.value + envelope.msguid
        // Call the delete callback
        onDeleteMessageClick(envelope)
        // Add to undo state
        undoableDeletions.value =
            undoableDeletions.value + UndoableMessageDeletion(
            envelope,
            originalIndex,
        )
        // Show snackbar if not already active
        if (!snackbarActive.value) {
            // Only the first deletion in a burst starts the timer; later deletions join the
            // running window without extending it.
            snackbarActive.value = true
            // The job is kept so that undo can cancel the pending clear.
            snackbarJobHolder.job = scope.launch {
                ClearUndoStateAfterDelay(undoableDeletions, snackbarActive).invoke()
            }
        }
    }
}
