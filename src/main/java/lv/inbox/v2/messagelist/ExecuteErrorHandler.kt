/*
 * Turns a failure from the execute path into a DataState.error for the downstream collector, after
 * logging it with the page, folder and account name.
 */
package lv.inbox.v2.messagelist

import android.accounts.Account
import android.util.Log
import java.nio.channels.UnresolvedAddressException
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.network.NetworkError

private class ExecuteErrorHandler(
    private val page: Int,
    private val folderName: String,
    private val account: Account
) {
    suspend operator fun invoke(
        flow: FlowCollector<DataState<List<EnvelopeModel>>>,
        error: Throwable
    ) {
        Log.e(
            "EnvelopeInteractor",
            "execute: CAUGHT error for page=$page folder=$folderName account=${account.name}",
            error
        )
        // NoInternetOrDns matches by equality and UnresolvedAddressException by type; both give
        // the same text, while other errors give their own message or a fallback when it is null.
        val errorMsg = when (error) {
            NetworkError.NoInternetOrDns,
            is UnresolvedAddressException -> "No internet connection"
            else -> error.message ?: "Unknown error"
        }
        flow.emit(DataState.error(errorMsg))
    }
}
