/*
 * Turns each DataState emitted by the mark-all-as-read flow into loading-flag updates on the view
 * model's envelope list state. A successful id list also triggers onMessageFlagChange, and an
 * error message is published to the UI and logged.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.util.DataState

/**
 * Handles DataState from markAllFolderAsREad Flow.
 */
internal class MarkAllFolderAsReadCollector(
    private val viewModel: EnvelopeListViewModel,
    private val folderFullName: String,
) : FlowCollector<DataState<List<Long>>> {
    override suspend fun emit(value: DataState<List<Long>>) {
        when {
            // Checked first, so a value that is loading and also has data or a message only sets
            // the loading flags; a value matching no branch changes nothing.
            value.isLoading -> viewModel._envelopeListState.value =
                viewModel.envelopeListState.value.copy(isLoading = true, isLoadingMore = false)
            value.data != null -> {
                val ids = value.data!!
                Log.d(
                    "EnvelopeListViewModel",
                    "markAllFolderAsREad: folder=$folderFullName unreadCount=${ids.size} first=${ids.firstOrNull()} last=${ids.lastOrNull()}"
                )
                // Loading flags are cleared before onMessageFlagChange runs, whatever that call
                // then does.
                viewModel._envelopeListState.value =
                    viewModel.envelopeListState.value.copy(isLoading = false, isLoadingMore = false)
                viewModel.onMessageFlagChange(
                    ids,
                    2,
                    true,
                    folderFullName,
                )
            }
            // Reached only when there is no data, so the error path never runs a flag change.
            value.message != null -> {
                viewModel.publishError(value.message!!, "Unknown error")
                viewModel._envelopeListState.value =
                    viewModel.envelopeListState.value.copy(isLoading = false, isLoadingMore = false)
                Log.e("EnvelopeListViewModel", "markAllFolderAsREad error message: ${value.message}",
                    Exception("Mark all as read error"))
            }
        }
    }
}
