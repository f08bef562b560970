/*
 * Builds a pagination prefetch signal from the latest envelope list state, the list's scroll
 * state, the list size and a near-end flag; each call reads current values, so repeated calls see
 * fresh snapshots.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

class PrefetchSignalProvider(
    private val latestEnvelopeListState: State<EnvelopeListState>,
    private val listState: LazyListState,
    private val latestEnvelopeListSize: State<Int>,
    private val isNearListEndDelegate: State<Boolean>,
) : () -> PaginationPrefetchSignal {

    override fun invoke(): PaginationPrefetchSignal {
        // Snapshot of the current list and scroll state used to decide on prefetching
        val envelopeListState = latestEnvelopeListState.value
        // Arguments are positional, so their order must match the signal's constructor parameters.
        return PaginationPrefetchSignal(
            isNearListEndDelegate.value,
            listState.isScrollInProgress,
            envelopeListState.isLoading,
            envelopeListState.isLoadingMore,
            envelopeListState.endOfPaginationReached,
            latestEnvelopeListSize.value,
        )
    }
}
