/*
 * Exposes the user's quota lookup as a flow that emits a loading state, then either the
 * repository's response or an error message. Any exception from the repository call becomes an
 * error emission rather than failing the collector.
 */
package lv.inbox.v2.prefs

import android.util.Log
import java.nio.channels.UnresolvedAddressException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.network.NetworkError
import lv.inbox.v2.prefs.data.local.PrefsRepository
import lv.inbox.v2.prefs.quota.UserQuotaResponse

class PrefsInteractor(
    private val prefsRepository: PrefsRepository,
) {

    fun getUserQuota(): Flow<DataState<UserQuotaResponse>> = flow {
        emit(DataState.loading())
        val response = withContext(Dispatchers.IO) {
            prefsRepository.getUserQuota()
        }
        emit(DataState.data(data = response))
    }.catch { throwable ->
        val message = if (
            throwable == NetworkError.NoInternetOrDns ||
            throwable is UnresolvedAddressException
        ) {
            "No internet connection"
        } else {
            "${throwable::class.java.simpleName}: ${throwable.message}"
        }
        // A missing connection, whether NetworkError.NoInternetOrDns or an unresolved address,
        // gets a fixed message. Other failures carry their class name and message.
        Log.e("QuotaDebug", "getUserQuota failed: $message", throwable)
        emit(DataState.error(message))
    }.flowOn(Dispatchers.IO)
}
