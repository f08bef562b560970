/*
 * Handles a failed query load. It sets the shared flag so the completion step skips its reset,
 * logs the error, publishes its message and clears both loading flags.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import kotlin.jvm.internal.Ref

internal fun EnvelopeListViewModel.getEnvelopeByQueryFailure(
    hasResultOrError: Ref.BooleanRef,
    e: Throwable,
) {
    hasResultOrError.element = true
    Log.e("EnvelopeList getEnvelopeByQuery", "Failed to load query results", e)
    publishError(e.message, "")
    _envelopeListState.value = envelopeListState.value.copy(
        isLoading = false,
        isLoadingMore = false,
    )
}
