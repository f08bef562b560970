/*
 * Undo handler for bulk deletes that works on state it shares with the snackbar code: the job
 * holder, the pending deletions list and the active flag.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion

// Stops the pending snackbar job and restores all bulk-deleted envelopes
@Suppress("ktlint:standard:function-naming")
internal class UndoBulkDeleteAction(
    private val bulkDeleteSnackbarJobHolder: BulkDeleteSnackbarJobHolder,
    private val envelopeViewModel: EnvelopeListViewModel,
    private val undoableBulkDeletions: MutableState<List<UndoableDeletion>>,
    private val bulkDeleteSnackbarActive: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        val job: Job? = bulkDeleteSnackbarJobHolder.job
        job?.cancel()
        // Clearing the holder after the cancel means later readers find no job at all, not a
        // cancelled one.
        bulkDeleteSnackbarJobHolder.job = null
        // The list is captured before the reset, so the view model still gets every pending
        // deletion while the shared state already reads empty.
        val deletions = undoableBulkDeletions.value
        undoableBulkDeletions.value = emptyList()
        bulkDeleteSnackbarActive.value = false
        envelopeViewModel.undoPendingDeletes(deletions)
    }
}
