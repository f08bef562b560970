/*
 * Sends folder operations for a mail account to the server over Ktor HTTP: listing, folder info,
 * create, rename, delete, purge, clearing recent, and per-device push-notification toggles. Most
 * methods take the account from accountManagerSingleton, build a URL with FolderRequestConfig,
 * percent-encode the folder name into that URL and send it through the injected httpClient. Folder
 * listing and folder info first fetch the device's notification blacklist, then set pushEnabled to
 * false on every returned folder that the blacklist names. getFolderListWithToken instead builds
 * short-lived clients for an explicit token and, on a 401, gets a new token from
 * tokenRefreshCoordinator and retries once.
 */
package lv.inbox.v2.folderlist.datasource.server

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

import java.net.URLEncoder
import javax.inject.Named

import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.folderlist.model.FolderNotificationBlacklistRequest
import lv.inbox.v2.folderlist.model.FolderNotificationsBlackList
import lv.inbox.v2.folderlist.model.FolderUpdate
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.network.KtorClientFactory

/**
 * httpClient serves every method except getFolderListWithToken, which builds its own clients
 * through ktorClientFactory and closes each one in a finally block.
 */
class FolderServiceImpl(
    @Named("defaultHttpClient") private val httpClient: HttpClient,
    private val accountManagerSingleton: AccountManagerSingleton,
    private val ktorClientFactory: KtorClientFactory,
    private val tokenRefreshCoordinator: lv.inbox.v2.network.TokenRefreshCoordinator,
) : FolderService {

    /**
     * An active account is a precondition: without one, url stays null and url!! throws
     * NullPointerException before any request is sent.
     */
    override suspend fun getFolderList(accountName: String,invalidateCache:Boolean): List<FolderModel> {
        val account = accountManagerSingleton.getActiveAccountOrNull()
        var url: String? = null
        if (account != null) {
            url = FolderRequestConfig.getFolderListUrl(account.name)
        }
        val deviceId = AndroidUtils.getId(accountManagerSingleton.getContext())
        // The blacklist request runs before the list request, so if it fails, no folder list is
        // returned.
        val notificationBlackList = getFolderNotificationStatus(deviceId)
        return httpClient.get{
            url(url!!)
            parameter("invalidateCache",invalidateCache)
        }.body<List<FolderModel>>().map {
            // Any blacklist entry keyed by the folder's fullname, whatever its value, forces
            // pushEnabled to false; folders not in the map keep the server's value.
            val fullName = it.fullname
            val notificationSettings = notificationBlackList.folders[fullName]
            if (notificationSettings != null) {
                it.copy(pushEnabled = false)
            } else {
                it
            }
        }
    }

    override suspend fun getFolderListWithToken(accountName: String, authToken: String): List<FolderModel> {
        val url = FolderRequestConfig.getFolderListUrl(accountName)
        // First attempt with current token
        val firstClient = ktorClientFactory.buildForAccountSpecificRequest(authToken, accountName)
        try {
            val firstResponse = firstClient.get {
                url(url)
                parameter("invalidateCache", true)
            }
            // Any status other than 401, error statuses included, goes straight to body()
            // deserialization; the finally block still closes the client after the return.
            if (firstResponse.status != HttpStatusCode.Unauthorized) {
                return firstResponse.body()
            }
        } finally {
            firstClient.close()
        }

        // On 401, coordinate token refresh via centralized TokenRefreshCoordinator
        val account = accountManagerSingleton.getAccounts().firstOrNull { it.name == accountName }
            ?: throw IllegalStateException("Account $accountName not found")

        // The account is matched by exact name among all accounts, so this path also works for an
        // account that is not the active one.
        val refreshResult = tokenRefreshCoordinator.refreshTokensForAccount(account)
        // Only Success and Skipped produce a token; Skipped falls back to the stored token, and
        // every other result ends the call with an exception.
        val newToken = when (refreshResult) {
            is lv.inbox.v2.network.TokenRefreshResult.Success -> refreshResult.accessToken
            is lv.inbox.v2.network.TokenRefreshResult.Skipped ->
                accountManagerSingleton.getAuthTokenForAccount(account)
                    ?: throw IllegalStateException("No access token after skipped refresh for $accountName")
            is lv.inbox.v2.network.TokenRefreshResult.ReauthNeeded ->
                throw IllegalStateException("Reauth required for $accountName: ${refreshResult.reason}")
            is lv.inbox.v2.network.TokenRefreshResult.NetworkError ->
                throw refreshResult.cause
            is lv.inbox.v2.network.TokenRefreshResult.Cancelled ->
                throw IllegalStateException("Token refresh cancelled for $accountName")
            is lv.inbox.v2.network.TokenRefreshResult.AccountChanged ->
                throw IllegalStateException("Account changed during refresh for $accountName")
        }

        // Retry with new token
        val retryClient = ktorClientFactory.buildForAccountSpecificRequest(newToken, accountName)
        try {
            val retryResponse = retryClient.get {
                url(url)
                parameter("invalidateCache", true)
            }
            // Only one retry is made; the retry response's status is not checked before body() is
            // read.
            return retryResponse.body()
        } finally {
            retryClient.close()
        }
    }

    override suspend fun getFolderNotificationStatus(deviceId:String): FolderNotificationsBlackList {
        var url: String? = null
        if (accountManagerSingleton.getActiveAccountOrNull() != null) {
            url = FolderRequestConfig.getFolderNotificationStatus(deviceId)
        }
        // Without an active account, url!! throws here as well.
        return httpClient.get { url(url!!) }.body<FolderNotificationsBlackList>()
    }

    override suspend fun renameFolder(folderOldName: String, newFolderName: String): HttpResponse {
        var url: String? = null
        val account = accountManagerSingleton.getActiveAccountOrNull()
        // URLEncoder uses form encoding, which turns spaces into '+', so replace turns them into
        // %20 for use in a path; a literal '+' is already encoded as %2B and is unaffected.
        // Example: "My Folder" becomes "My%20Folder".
        val t = URLEncoder.encode(folderOldName,"UTF-8").replace("+","%20")
        if (account != null) {
            url = FolderRequestConfig.renameFolder(account.name,t)
        }
        return httpClient.put {
            url(url!!)
            // The old name travels encoded in the URL, while the new name goes into the body
            // unencoded with an INBOX/ prefix.
            setBody(FolderUpdate("INBOX/$newFolderName"))
        }
    }

    override suspend fun turnOffNotificationToFolder(folderName: String): HttpResponse {
        val deviceId = AndroidUtils.getId(accountManagerSingleton.getContext())
        accountManagerSingleton.getActiveAccountOrNull()
        // The URL depends only on the device id; the folder name goes in the POST body.
        // turnOnNotificationToFolder does the reverse and sends a DELETE with the encoded name in
        // the URL.
        val url: String = FolderRequestConfig.turnOffNotificationToFolder(deviceId)
        return httpClient.post {
            url(url)
            setBody(FolderNotificationBlacklistRequest(folderName))
        }
    }

    override suspend fun clearRecent(accountName: String, folderFullName: String): Boolean {
        val encodedName = URLEncoder.encode(folderFullName, "UTF-8").replace("+", "%20")
        val url = FolderRequestConfig.clearRecent(accountName, encodedName)
        return try {
            val response = httpClient.delete { url(url) }
            // Only 200 and 204 count as success; any exception from the request is logged and
            // reported as false instead of being thrown.
            response.status == io.ktor.http.HttpStatusCode.OK ||
            response.status == io.ktor.http.HttpStatusCode.NoContent
        } catch (e: Exception) {
            android.util.Log.e("FolderServiceImpl", "Failed to clear recent for $folderFullName", e)
            false
        }
    }

    override suspend fun createFolder(newFolderName: String): Boolean {
        var url: String? = null
        val account = accountManagerSingleton.getActiveAccountOrNull()
        val t = URLEncoder.encode(newFolderName,"UTF-8").replace("+","%20")
        if (account != null) {
            url = FolderRequestConfig.createFolder(account.name,t)
        }
        val response: HttpResponse = httpClient.put{
            url(url!!)
        }
        // Only 200 counts as success, so a 201 or 204 also returns false, while network exceptions
        // still reach the caller.
        if (response.status==HttpStatusCode.OK) {
            return true
        } else  {
            return false
        }
    }

    override suspend fun deleteFolder(folderFullName: String): HttpResponse {
        var url: String? = null
        val account = accountManagerSingleton.getActiveAccountOrNull()
        val t = URLEncoder.encode(folderFullName,"UTF-8").replace("+","%20")
        if (account != null) {
            url = FolderRequestConfig.deleteFolder(account.name,t)
        }
        // The raw response is returned, so the caller must check the status.
        return httpClient.delete {
            url(url!!)
        }
    }

    override suspend fun folderInfo(accountName: String, folderFullName: String): FolderModel {
        val account = accountManagerSingleton.getActiveAccountOrNull()
        var url: String? = null
        val t = URLEncoder.encode(folderFullName,"UTF-8").replace("+","%20")
        if (account != null) {
            // The URL uses the accountName argument, but it is only built when some account is
            // active.
            url = FolderRequestConfig.getFolderInfo(accountName,t)
        }
        val deviceId = AndroidUtils.getId(accountManagerSingleton.getContext())
        val notificationBlackList = getFolderNotificationStatus(deviceId)
        return httpClient.get{
            url(url!!)
            parameter("invalidateCache",true)
        }.body<FolderModel>().let {
            val fullName = it.fullname
            val notificationSettings = notificationBlackList.folders[fullName]
            if (notificationSettings != null) {
                it.copy(pushEnabled = false)
            } else {
                it
            }
        }
    }

    override suspend fun purgeFolder(folderName: String): HttpResponse {
        var url: String? = null
        val account = accountManagerSingleton.getActiveAccountOrNull()
        val t = URLEncoder.encode(folderName,"UTF-8").replace("+","%20")
        if (account != null) {
            url = FolderRequestConfig.purgeFolder(account.name,t)
        }
        // Purge is a bodyless POST to the encoded folder URL; the raw response is returned for the
        // caller to check.
        return httpClient.post {
            url(url!!)
        }
    }

    override suspend fun turnOnNotificationToFolder(folderName: String): HttpResponse {
        val deviceId = AndroidUtils.getId(accountManagerSingleton.getContext())
        accountManagerSingleton.getActiveAccountOrNull()
        val t = URLEncoder.encode(folderName,"UTF-8").replace("+","%20")
        val url: String = FolderRequestConfig.turnOnNotificationToFolder(deviceId,t)
        // A DELETE removes the folder from this device's notification blacklist, which reverses
        // the POST in turnOffNotificationToFolder.
        return httpClient.delete {
            url(url)
        }
    }
}
