/*
 * Implements the user data calls with Ktor. User data is fetched through a short-lived client
 * built from the account name and token, which is closed after the call. A 401 or 403 response
 * becomes UserDataAuthException, and any other status goes on to body parsing. Avatar upload uses
 * the injected shared client and needs an active account.
 */
package lv.inbox.v2.userdata

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import javax.inject.Named
import kotlin.io.use
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.rest.UserDataApiService.Companion.AvatarUpload
import lv.inbox.v2.rest.UserDataApiService.Companion.UserData

class UserDataServiceImpl(
    @param:Named("defaultHttpClient") private val httpClient: HttpClient,
    private val accountManagerSingleton: AccountManagerSingleton,
    private val clientFactory: KtorClientFactory
) : UserDataService {

    /**
     * use closes the per-account client when the block ends, also when the auth check throws.
     */
    override suspend fun getUserDataForAccount(accountName: String, authToken: String) =
        clientFactory.buildForAccountSpecificRequest(
            authToken = authToken,
            accountName = accountName
        ).use { client ->
            val response = client.get(UserDataRequestConfig.userDataFromLogin)

            // Rejected credentials are reported separately from other failures
            if (response.status == HttpStatusCode.Unauthorized ||
                response.status == HttpStatusCode.Forbidden
            ) {
                // The numeric status, 401 or 403, lets callers tell rejected credentials apart
                // from other failures.
                throw UserDataAuthException(response.status.value)
            }

            response.body<UserData>().also { emission ->
                "getUserDataForAccount account=$accountName response: $emission"
            }
        }

    /**
     * With no active account the !! throws NullPointerException before any request is sent.
     */
    override suspend fun uploadAvatar(avatarImage: AvatarUpload) = httpClient.put(
        if (accountManagerSingleton.getActiveAccountOrNull() != null) {
            UserDataRequestConfig.uploadAvatar()
        } else {
            null
        }!!
    ) {
        setBody(avatarImage)
    }

}
