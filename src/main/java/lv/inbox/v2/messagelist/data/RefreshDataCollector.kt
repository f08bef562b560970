/*
 * Applies each DataState from an envelope refresh to the view model's list state. A loading state
 * only raises the loading flag. A data state replaces the list, but only while the target account
 * is still active. An error state writes "error" into the shared completion status, publishes the
 * message and clears loading. Every update copies the current state, so fields it does not set
 * keep their values.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

class RefreshDataCollector(
    private val viewModel: EnvelopeListViewModel,
    private val targetAccountName: String,
    private val trace: EnvelopeListViewModel.RefreshTrace,
    private val source: String,
    private val folderName: String,
    private val scrollToTop: Boolean,
    private val completionStatus: Ref.ObjectRef<String>
): FlowCollector<DataState<List<EnvelopeModel>>> {

    /**
     * Writes go to this mutable state, while reads go through envelopeListState.
     */
    private val _envelopeListState = viewModel._envelopeListState

    override suspend fun emit(value: DataState<List<EnvelopeModel>>) {
        when {
            value.isLoading -> {
                _envelopeListState.value = viewModel.envelopeListState.value.copy(
                    isLoading = true
                )
            }
            value.data != null -> {
                val activeAccount = viewModel.envelopeListState.value.activeAccount
                // Data for an account that is no longer active is dropped without changing loading
                // or the list.
                if (activeAccount?.name != targetAccountName) {
                    Log.w("EnvelopeVM", "refreshEnvelopeList#${trace.id}: skipping stale data for $targetAccountName")
                    return
                }

                // Determine if the incoming list is actually new compared to what we already show.
                val currentList = viewModel.envelopeListState.value.envelopeList
                val newMsgUids = value.data!!.map { it.msguid }.toSet()
                val previouslyShownUids = currentList.map { it.msguid }.toSet()
                // Scroll-to-top is requested only if the caller asked for it and the list brings a
                // msguid not already shown. For example, shown {1,2} with incoming {2,3} gives
                // true, but incoming {1,2} gives false.
                val hasFreshData = scrollToTop && value.data!!.isNotEmpty() &&
                        (currentList.isEmpty() || newMsgUids.any { it !in previouslyShownUids })

                if (value.data!!.isNotEmpty()) {
                    _envelopeListState.value = viewModel.envelopeListState.value.copy(
                        isLoading = false,
                        envelopeList = value.data!!,
                        shouldScrollToTop = hasFreshData || viewModel.envelopeListState.value.shouldScrollToTop
                    )
                } else {
                    // An empty result also marks the end of pagination.
                    _envelopeListState.value = viewModel.envelopeListState.value.copy(
                        isLoading = false,
                        envelopeList = emptyList(),
                        endOfPaginationReached = true
                    )
                }
            }
            value.message != null -> {
                completionStatus.element = "error"
                val errorData = DataState.error<List<EnvelopeModel>>(value.message ?: "Unknown error")
                viewModel.publishError(errorData.message, "Unknown error")
                _envelopeListState.value = viewModel.envelopeListState.value.copy(
                    isLoading = false
                )
            }
        }
    }
}
