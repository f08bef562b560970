/*
 * Maps a throwable from the mark-all-as-read flow to a UI message, publishes and logs it, then
 * clears both loading flags.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import java.nio.channels.UnresolvedAddressException
import lv.inbox.v2.network.NetworkError

/**
 * Handles errors from the markAllFolderAsREad flow.
 */
internal class MarkAllFolderAsReadErrorHandler(
    private val viewModel: EnvelopeListViewModel,
) {
    operator fun invoke(e: Throwable) {
        val msgForUi = when {
            // Only the no-internet-or-DNS error and an unresolved address get a text; every other
            // throwable is published with an empty message.
            e == NetworkError.NoInternetOrDns || e is UnresolvedAddressException ->
                "No internet connection"
            else -> ""
        }
        viewModel.publishError(msgForUi, "")
        Log.e("EnvelopeListViewModel", "markAllFolderAsREad error: $msgForUi", e)
        viewModel._envelopeListState.value =
            viewModel.envelopeListState.value.copy(isLoading = false, isLoadingMore = false)
    }
}
