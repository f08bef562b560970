/*
 * Handles a failed advanced search by logging it, publishing its message and clearing every
 * loading and searching flag.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import kotlin.jvm.internal.Ref

private fun EnvelopeListViewModel.handleAdvancedSearchError(
    e: Throwable,
    hasResultOrError: Ref.BooleanRef
) {
    // Sets the shared flag so handleAdvancedSearchCompletion knows an error already arrived.
    hasResultOrError.element = true
    Log.e("EnvelopeList advancedSearch", "Failed to load advanced search", e)
    publishError(e.message, "")
    _envelopeListState.value =
        envelopeListState.value.copy(
            isLoading = false,
            isLoadingMore = false,
            isSearching = false
        )
}
