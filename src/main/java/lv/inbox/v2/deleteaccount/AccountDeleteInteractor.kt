/*
 * Runs account deletion as a cold flow that emits a loading state and then one data or error
 * state. It unregisters this device's id before asking the service to delete the account, and
 * nothing runs until a collector starts it.
 */
package lv.inbox.v2.deleteaccount

import android.content.Context
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.v2.messagelist.util.DataState

class AccountDeleteInteractor(
    private val accountDeleteService: AccountDeleteService
) {
    fun executeDelete(context: Context): Flow<DataState<HttpResponse>> = flow {
        emit(DataState.loading())
        try {
            val id = AndroidUtils.getId(context)
            accountDeleteService.unregisterByDeviceId(id)
            val accountDeleteResponse = accountDeleteService.deleteAccount()
            // Only a 200 response counts as success, and any other status becomes an error that
            // carries the numeric code.
            if (accountDeleteResponse.status == HttpStatusCode.OK) {
                emit(DataState.data(null, accountDeleteResponse))
            } else {
                emit(DataState.error("Delete failed: HTTP ${accountDeleteResponse.status.value}"))
            }
        } catch (e: Exception) {
            // A throw from either call, including unregistering, ends the flow with the
            // exception's message.
            emit(DataState.error(e.message.toString()))
        }
    }
}
