package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

/**
 * Handles the undo action for a deleted message.
 */
internal class UndoDeleteAction(
    private val snackbarJobHolder: SnackbarJobHolder,
    private val undoableDeletions: MutableState<List<UndoableMessageDeletion>>,
    private val snackbarActive: MutableState<Boolean>,
    private val envelopeViewModel: EnvelopeListViewModel,
    private val temporarilyDeletedMsgUids: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() {
        // Cancel first so the delayed clear cannot fire after this undo.
        snackbarJobHolder.job?.cancel()
        snackbarJobHolder.job = null
        // Read before the list is emptied; only the most recent deletion is restored, earlier
        // entries are dropped with the list.
        val last = undoableDeletions.value.lastOrNull()
        undoableDeletions.value = emptyList()
        snackbarActive.value = false

        if (last != null) {
            // Remove from temporarily deleted set
            temporarilyDeletedMsgUids.value =
                temporarilyDeletedMsgUids.value - last.envelope.msguid

            // Undo the deletion by restoring the envelope to its original position
            envelopeViewModel.undoPendingDelete(last.envelope, last.originalIndex)
        }
    }
}
