/*
 * Sends HTTP DELETE requests that remove the signed-in account or the token registered for a
 * device. It uses the injected Ktor client and URLs from DeleteAccountRequestConfig, and both
 * calls first check for an active account.
 */
package lv.inbox.v2.deleteaccount

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.statement.HttpResponse

import javax.inject.Named

import lv.inbox.v2.login.AccountManagerSingleton

class AccountDeleteServiceImpl(
    @Named("defaultHttpClient") private val httpClient: HttpClient,
    private val accountManagerSingleton: AccountManagerSingleton,
) : AccountDeleteService {

    override suspend fun deleteAccount(): HttpResponse {
        // With no active account, url stays null and the !! below throws NullPointerException, so
        // no request is sent.
        val url = if (accountManagerSingleton.getActiveAccountOrNull() == null) {
            null
        } else {
            DeleteAccountRequestConfig.deleteAccount()
        }
        return httpClient.delete(url!!)
    }

    /**
     * Unregisters the token registered for the given device ID
     * @param deviceId device ID that need to be unregistered
     */
    override suspend fun unregisterByDeviceId(deviceId: String) {
        val url = if (accountManagerSingleton.getActiveAccountOrNull() == null) {
            null
        } else {
            DeleteAccountRequestConfig.unregisterByDeviceId(deviceId)
        }
        // Reading the body as Unit drops the response content, so callers get no result value.
        httpClient.delete(url!!).body<Unit>()
    }

}
