/*
 * Handles a failed refresh: it stores the outcome in the caller's status holder, logs the
 * throwable with the trace id, and clears the loading flag.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

private fun EnvelopeListViewModel.refreshEnvelopeListFailed(
    completionStatus: Ref.ObjectRef<String>,
    trace: EnvelopeListViewModel.RefreshTrace,
    source: String,
    e: Throwable
) {
    // Unlike refreshFailed, this logs cancellations too and resets loading for them.
    completionStatus.element =
        if (e is CancellationException) "cancelled" else "error"
    Log.e(
        "EnvelopeVM",
        "refreshEnvelopeList#${trace.id} observeOutbox failed source=$source",
        e
    )
    _envelopeListState.value = envelopeListState.value.copy(isLoading = false)
}
