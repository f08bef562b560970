/*
 * Settles the loading flags when an advanced search flow ends. Cancellation changes nothing;
 * otherwise both loading flags are cleared, unless a result or error arrived and loading had
 * already finished.
 */
package lv.inbox.v2.messagelist.data

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

private fun EnvelopeListViewModel.handleAdvancedSearchCompletion(
    e: Throwable?,
    hasResultOrError: Ref.BooleanRef
) {
    if (e is CancellationException) return
    // The flag stays false when the flow ended with no result or error, so nothing else has
    // cleared the spinners yet.
    if (!hasResultOrError.element) {
        _envelopeListState.value =
            envelopeListState.value.copy(
                isLoading = false,
                isLoadingMore = false
            )
    } else if (_envelopeListState.value.isLoading) {
        _envelopeListState.value =
            envelopeListState.value.copy(
                isLoading = false,
                isLoadingMore = false
            )
    }
}
