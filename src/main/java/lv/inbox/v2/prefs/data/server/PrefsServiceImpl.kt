/*
 * Fetches the quota over HTTP for whichever account is active at call time. It looks up that
 * account and its auth token, builds a client for that account, sends a GET to the configured
 * endpoint and decodes the body into the response type.
 */
package lv.inbox.v2.prefs.data.server

import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import kotlin.io.use
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.prefs.quota.UserQuotaResponse

class PrefsServiceImpl(
    private val accountManagerSingleton: AccountManagerSingleton,
    private val clientFactory: KtorClientFactory
) : PrefsService {
    override suspend fun getUserQuota(): UserQuotaResponse {
        val account = accountManagerSingleton.getActiveAccountOrNull()
            ?: throw IllegalStateException("No active account")
        val token = accountManagerSingleton.getAuthTokenForAccount(account)
            ?: throw IllegalStateException("No auth token for account ${account.name}")
        val client = clientFactory.buildForAccountSpecificRequest(token, account.name)
        // use closes the client once the body is decoded, so each call builds and releases its own
        // client.
        return client.use { requestClient ->
            val response = requestClient.prepareGet(PrefsApiRequestConfig.userQuota()).execute()
            response.body<UserQuotaResponse>()
        }
    }
}
