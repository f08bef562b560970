package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState
import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion
import lv.inbox.v2.messagelist.ui.screens.bottombar.MessageOptionsBottomNavigationBar
import lv.inbox.v2.sync.envelopes.SyncAction

/**
 * Bottom bar content of the scaffold: shows [MessageOptionsBottomNavigationBar] while envelopes
 * are selected and the current route is not a message view, and handles its move/mark/delete
 * actions.
 */
internal class MessageOptionsContent(
    private val currentRoute: String?,
    private val themeMode: String,
    private val envelopeListState: State<EnvelopeListState>,
    private val selectedFolderForSync: State<String>,
    private val coroutineScope: CoroutineScope,
    private val moveToSheetStateShow: MutableState<Boolean>,
    private val markAsSheetStateShow: MutableState<Boolean>,
    private val envelopeViewModel: EnvelopeListViewModel,
    private val context: Context,
    private val bulkDeleteSnackbarJobHolder: BulkDeleteSnackbarJobHolder,
    private val undoableBulkDeletions: MutableState<List<UndoableDeletion>>,
    private val bulkDeleteSnackbarActive: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null route counts as not a message view, so the bar shows whenever something is
        // selected.
        if (envelopeListState.value.selectedEnvelopesUidList.isNotEmpty() && currentRoute?.startsWith("message_view") != true) {
            MessageOptionsBottomNavigationBar(
                themeMode = themeMode,
                isSyncingOutbox = selectedFolderForSync.value == "INBOX/outbox",
                onClick = { cta ->
                    when (cta) {
                        MessageOptions.MoveTo.options -> {
                            // Move to CTA
                            moveToSheetStateShow.value = true
                        }

                        MessageOptions.MarkAs.options -> {
                            // Mark As CTA
                            markAsSheetStateShow.value = true
                        }

                        MessageOptions.Delete.options -> {
                            // Optimistic and undoable: remove rows from the UI right away,
                            // let the user undo within the snackbar window, and defer the server
                            // call by the same undo window.
                            coroutineScope.launch {
                                // Snapshot the current selection before removing it.
                                val uidsSnapshot =
                                    envelopeListState.value.selectedEnvelopesUidList.toList()
                                val removed = envelopeViewModel.removeEnvelopesTemporarily(uidsSnapshot)
                                // If nothing was removed, no delete is scheduled and the snackbar
                                // state is left untouched.
                                if (removed.isEmpty()) return@launch
                                // This passes the snapshot rather than the live selection, which
                                // is cleared just below. The 5000 ms value matches the snackbar
                                // delay, so the server call waits out the undo window.
                                envelopeViewModel.onMessagesListActionClick(
                                    msgUids = uidsSnapshot,
                                    context = context,
                                    syncAction = SyncAction.ACTION_DELETE,
                                    folderName = selectedFolderForSync.value,
                                    deferServerSyncMs = 5000L,
                                )
                                envelopeViewModel.cleanSelectedMessageList()
                                // Cancel any prior bulk snackbar job BEFORE clearing the session
                                // list so the prior job's cleanup branch can't wipe the fresh session.
                                bulkDeleteSnackbarJobHolder.job?.cancel()
                                bulkDeleteSnackbarJobHolder.job = null
                                // This replaces the list instead of appending to it, so only the
                                // latest bulk deletion can be undone.
                                undoableBulkDeletions.value = removed
                                bulkDeleteSnackbarActive.value = true
                                // The job is stored so that the next bulk delete can cancel this
                                // timer before it resets the new session.
                                bulkDeleteSnackbarJobHolder.job = coroutineScope.launch {
                                    delay(5000L)
                                    // After 5 s the undo session ends. A cancel during the delay
                                    // skips this reset.
                                    undoableBulkDeletions.value = emptyList()
                                    bulkDeleteSnackbarActive.value = false
                                }
                            }
                        }
                    }
                },
            )
        }
    }
}
