/*
 * Sends a push registration to the server as one POST request through the injected Ktor client.
 * The endpoint comes from PushRequestConfig, and the registration object becomes the request body
 * as given.
 */
package lv.inbox.v2.push.api

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import javax.inject.Named
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.push.GCMRegister

class PushApiServiceImpl(
    @Named("defaultHttpClient") private val httpClient: HttpClient,
    private val accountManagerSingleton: AccountManagerSingleton
) : PushApiService {

    override suspend fun registerPushToken(register: GCMRegister?) {
        // The endpoint URL is produced only when the account manager reports an active account;
        // otherwise url stays null.
        val url = accountManagerSingleton.getActiveAccountOrNull()?.let { inboxAccount ->
            PushRequestConfig.registerPushToken()
        }

        // The request is built here and sent at once with execute.
        HttpStatement(
            HttpRequestBuilder().apply {
                url(url!!)
                setBody(register)
                method = HttpMethod.Post
            },
            httpClient
        ).execute()
    }
}
