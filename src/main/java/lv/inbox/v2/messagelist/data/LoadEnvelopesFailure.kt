/*
 * Handles a failed envelope load. It sets the shared flag so the completion step skips its reset,
 * publishes a message and clears both loading flags.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import java.nio.channels.UnresolvedAddressException
import kotlin.jvm.internal.Ref
import lv.inbox.v2.network.NetworkError

internal fun EnvelopeListViewModel.loadEnvelopesFailure(
    hasResultOrError: Ref.BooleanRef,
    targetAccountName: String,
    e: Throwable,
) {
    hasResultOrError.element = true
    val msg = when (e) {
        // Only these no-connection errors get user-facing text. Any other failure publishes an
        // empty message.
        NetworkError.NoInternetOrDns, is UnresolvedAddressException -> "No internet connection"
        else -> ""
    }
    Log.e("EnvelopeVM", "loadEnvelopes: CAUGHT exception msg=$msg targetAccount=$targetAccountName", e)
    publishError(msg, "")
    _envelopeListState.value = envelopeListState.value.copy(
        isLoading = false,
        isLoadingMore = false,
    )
}
