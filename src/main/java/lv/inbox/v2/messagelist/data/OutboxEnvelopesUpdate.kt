package lv.inbox.v2.messagelist.data

import android.util.Log

import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Applies an outbox result to the shared list state, but only while the account it was loaded for
 * is still the active one.
 */
class OutboxEnvelopesUpdate(
    private val trace: EnvelopeListViewModel.RefreshTrace,
    private val source: String,
    private val folderName: String,
    private val viewModel: EnvelopeListViewModel,
    private val targetAccountName: String
    ) {

    suspend operator fun invoke(envelopeList: List<EnvelopeModel>) {
        // Ignore outbox results that belong to an account which is no longer active.
        val activeAccount = viewModel.envelopeListState.value.activeAccount
        if (activeAccount?.name != targetAccountName) {
            Log.w("EnvelopeVM", "refreshEnvelopeList#${trace.id} outbox: skipping stale data for $targetAccountName")
            return
        }
        // An empty outbox also ends paging; a non-empty one leaves paging and the
        // other fields as they were.
        if (envelopeList.isEmpty()) {
            viewModel._envelopeListState.value = viewModel.envelopeListState.value.copy(
                isLoading = false,
                envelopeList = emptyList(),
                endOfPaginationReached = true
            )
        } else {
            viewModel._envelopeListState.value = viewModel.envelopeListState.value.copy(
                isLoading = false,
                envelopeList = envelopeList
            )
        }
    }
}
