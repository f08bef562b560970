/*
 * Receives pagination prefetch signals and, when the list is near its end during a scroll, asks
 * the envelope view model to fetch more envelopes for the folder fixed at construction.
 */
package lv.inbox.v2.messagelist.ui.screens

import kotlinx.coroutines.flow.FlowCollector

import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

class PaginationPrefetchCollector(
    private val envelopeListViewModel: EnvelopeListViewModel,
    private val selectedFolderForSync: String,
) : FlowCollector<PaginationPrefetchSignal> {

    override suspend fun emit(signal: PaginationPrefetchSignal) {
        // Every condition must hold, so nothing is fetched while a load is running or after
        // pagination ended.
        val shouldFetch = signal.nearEnd &&
                signal.scrollInProgress &&
                !signal.isLoading &&
                !signal.isLoadingMore &&
                !signal.endReached

        if (shouldFetch) {
            envelopeListViewModel.onTriggerEnvelopeEvents(
                EnvelopeListEvents.fetchNewEnvelopes,
                selectedFolderForSync,
                "pagination_near_end"
            )
        }
    }
}
