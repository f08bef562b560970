/*
 * Supplies WebDAV credentials for the active account by reading the account manager on each
 * access, so a switched account or refreshed token applies to the next request without rebuilding
 * this object. When no usable token exists, applyAuth sends no header and only logs.
 */
package lv.inbox.v2.webdav.auth

import android.util.Log
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import lv.inbox.v2.AppConfig
import lv.inbox.v2.login.AccountManagerSingleton

/**
 * WebDAV authentication provider for InboxFiles accounts.
 *
 * Reads the active account and its token from [AccountManagerSingleton] at call-time.
 */
class InboxFilesAuth(
    private val accountManager: AccountManagerSingleton,
) : WebDavAuth {

    override val username: String?
        get() = accountManager.activeAccount?.name

    override val server: String
        get() = AppConfig.filesServer

    override suspend fun applyAuth(builder: HttpRequestBuilder, explicitUsername: String?) {
        val account = accountManager.activeAccount
        val token = accountManager.authToken
        // An empty token counts as missing, so the request then goes out without an Authorization
        // header.
        if (!token.isNullOrEmpty()) {
            builder.header("Authorization", "Bearer $token")

        } else {
            Log.e("InboxFilesAuth", "No auth token available for account ${account?.name ?: null}!")
            Log.e("InboxFilesAuth", "Refresh token: ${accountManager.activeRefreshToken?.let { "present(${it.length} chars)" } ?: "null"}")
        }
    }

    // No-op
    override suspend fun logout(message: String?) {
    }
}
