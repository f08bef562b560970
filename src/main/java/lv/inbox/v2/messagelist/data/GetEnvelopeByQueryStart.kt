/*
 * Logs the start of a query load and sets exactly one loading flag. isLoadingMore is set when
 * appending a page; otherwise isLoading is set for a full load.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log

internal fun EnvelopeListViewModel.getEnvelopeByQueryStart(
    currentPage: Int,
    folderName: String,
    sanitizedQuery: String,
    loadMore: Boolean,
) {
    Log.d(
        "EnvelopeList",
        "getEnvelopeByQuery start page=$currentPage folder=$folderName query='$sanitizedQuery' loadMore=$loadMore",
    )
    _envelopeListState.value = envelopeListState.value.copy(
        isLoading = !loadMore,
        isLoadingMore = loadMore,
    )
}
