/*
 * Ends a query load by clearing both loading flags. It does nothing if the load was cancelled or
 * if a result or error was already recorded.
 */
package lv.inbox.v2.messagelist.data

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal fun EnvelopeListViewModel.getEnvelopeByQueryCompletion(
    hasResultOrError: Ref.BooleanRef,
    e: Throwable?,
) {
    if (e is CancellationException) return
    if (!hasResultOrError.element) {
        _envelopeListState.value = envelopeListState.value.copy(
            isLoading = false,
            isLoadingMore = false,
        )
    }
}
