/*
 * Builds the swipe-delete callback, which hides an envelope, starts a deferred delete and records
 * it in a shared undo list. A single five-second timer then clears that list and hides the
 * snackbar. If the view model cannot remove the msguid, nothing happens.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.sync.envelopes.SyncAction

/**
 * Removes the envelope from the list, schedules its deletion and keeps it undoable
 * while the snackbar is shown.
 */
internal fun showSnackbar(
    envelopeListViewModel: EnvelopeListViewModel,
    scope: CoroutineScope,
    setSnackbarJob: (Job) -> Unit,
    context: Context,
    activeFolderName: State<String>,
    undoableDeletions: MutableState<List<UndoableDeletion>>,
    snackbarActive: MutableState<Boolean>,
): (Long) -> Unit = { msguid ->
    val removed = envelopeListViewModel.removeEnvelopeTemporarily(msguid)
    if (removed != null) {
        // The original index is kept so an undo can put the envelope back in place.
        val (envelope, index) = removed
        // Server sync is deferred by 5000 ms, the same span as the undo window.
        scope.launch {
            envelopeListViewModel.onMessagesListActionClick(
                listOf(envelope.msguid),
                context,
                SyncAction.ACTION_DELETE,
                activeFolderName.value,
                deferServerSyncMs = 5000L,
            )
        }
        // Appending lets several deletions made during one snackbar be undone together.
        undoableDeletions.value =
            undoableDeletions.value + UndoableDeletion(envelope, index, activeFolderName.value)
        // Only the first deletion starts the timer, so later ones share its window rather than
        // extending it.
        if (!snackbarActive.value) {
            snackbarActive.value = true
            setSnackbarJob(scope.launch {
                delay(5000L)
                // Once the window ends, the recorded deletions can no longer be undone.
                undoableDeletions.value = emptyList()
                snackbarActive.value = false
            })
        }
    }
}
