package lv.inbox.v2.messagelist

import android.util.Log
import java.nio.channels.UnresolvedAddressException
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.network.NetworkError

/**
 * Emits a user-facing error [DataState] from [e].
 * On no-internet we emit the exact string "No internet connection"; otherwise we log and emit the
 * throwable message.
 */
private suspend fun FlowCollector<DataState<List<EnvelopeModel>>>.emitUpdateError(
    folderName: String,
    e: Throwable,
) {
    // NoInternetOrDns is matched by equality; a DNS failure thrown as UnresolvedAddressException
    // gets the same text and is not logged.
    val message = if (e == NetworkError.NoInternetOrDns || e is UnresolvedAddressException) {
        "No internet connection"
    } else {
        Log.e("EnvelopeInteractor", "updateEnvelopeListDatabaseFromPush error for folder=$folderName", e)
        // A throwable without a message still yields non-empty text.
        e.message ?: "Unknown error"
    }
    emit(DataState.error(message))
}
