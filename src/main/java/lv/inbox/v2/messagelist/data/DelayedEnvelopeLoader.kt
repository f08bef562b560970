package lv.inbox.v2.messagelist.data

import kotlinx.coroutines.delay

/**
 * Loads the next envelope page after a delay, unless a load is already running
 * or the end of pagination was reached.
 */
internal class DelayedEnvelopeLoader(
    private val wait: Long,
    private val viewModel: EnvelopeListViewModel,
    private val folderName: String,
) {
    suspend operator fun invoke() {
        delay(wait)
        val state = viewModel.envelopeListState.value
        // Checked after the delay, so a load started or finished during the wait is not
        // duplicated.
        if (!state.isLoadingMore && !state.endOfPaginationReached && viewModel.paginationJob?.isActive != true) {
            // The flag is set before loading so later callers skip.
            viewModel._envelopeListState.value = state.copy(isLoadingMore = true)
            viewModel.loadEnvelopes(folderName)
        }
    }
}
