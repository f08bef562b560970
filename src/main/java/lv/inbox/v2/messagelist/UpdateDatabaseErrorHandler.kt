/*
 * Maps a database-update failure to a DataState.error for the downstream collector.
 */
package lv.inbox.v2.messagelist

import android.util.Log
import java.nio.channels.UnresolvedAddressException
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.network.NetworkError

private class UpdateDatabaseErrorHandler(
    private val folderName: String
) {
    suspend operator fun invoke(
        flow: FlowCollector<DataState<List<EnvelopeModel>>>,
        error: Throwable
    ) {
        // Connectivity failures (NoInternetOrDns by equality, UnresolvedAddressException by type)
        // get a fixed text and are not logged; any other error is logged with the folder name
        // first.
        val errorMsg = when (error) {
            NetworkError.NoInternetOrDns,
            is UnresolvedAddressException ->
                "No internet connection"

            else -> {
                Log.e(
                    "EnvelopeInteractor",
                    "updateEnvelopeListDatabase error for folder=$folderName",
                    error
                )
                // A null message falls back to a fixed text.
                error.message ?: "Unknown error"
            }
        }
        flow.emit(DataState.error(errorMsg))
    }
}
