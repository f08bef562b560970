/*
 * Handles a failed refresh flow. It records "cancelled" or "error" in the shared completion
 * status, publishes a message and clears the loading flag.
 */
package lv.inbox.v2.messagelist.data

import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.network.NetworkError

class RefreshErrorHandler(private val completionStatus: Ref.ObjectRef<String>,
                          private val viewModel: EnvelopeListViewModel) {

    suspend operator fun invoke(it: FlowCollector<DataState<List<EnvelopeModel>>>, error: Throwable) {
        completionStatus.element = if (error is CancellationException) "cancelled" else "error"
        // Only a no-internet or unresolved-address failure gets a message. Every other error,
        // including cancellation, publishes an empty string.
        val dataErrorMessage = if (error == NetworkError.NoInternetOrDns || error is UnresolvedAddressException) {
            "No internet connection"
        } else {
            ""
        }
        viewModel.publishError(dataErrorMessage, "")
        viewModel._envelopeListState.value = viewModel.envelopeListState.value.copy(
            isLoading = false
        )
    }

}
