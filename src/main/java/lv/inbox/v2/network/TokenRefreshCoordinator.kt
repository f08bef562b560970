package lv.inbox.v2.network

import android.accounts.Account

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import lv.inbox.mailapp.rest.retrofit.Oauth2RequestParamBuilder
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.network.di.ReauthRequired

import timber.log.Timber

/**
 * Unified Token Refresh Coordinator
 *
 * Provides a single, centralized way to refresh authentication tokens
 * for any account (active or background).
 */
@Singleton
class TokenRefreshCoordinator @Inject constructor(
    private val accountManager: AccountManagerSingleton,
    private val loginRepository: LoginRepository,
    private val authBus: AuthBus
) {
    // Application-scoped CoroutineScope to survive cancellations of the caller
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * One mutex for every account, so a background refresh and an active one never overlap, even
     * for different accounts.
     */
    private val mutex = Mutex()

    // Dedup Crashlytics reports for no-refresh-token event
    private val noRefreshTokenReportedAt = ConcurrentHashMap<String, Long>()

    /**
     * Refresh tokens for the currently active account.
     * 
     * Emits consistent authBus events for UI synchronization.
     */
    suspend fun refreshActiveTokens(): TokenRefreshResult {
        val activeAccount = accountManager.getActiveAccountOrNull()
        if (activeAccount == null) {
            val result = TokenRefreshResult.ReauthNeeded("No active account")
            authBus.tokenRefreshFailed("no_active_account", "Re-login required.")
            authBus.requireReauth()
            return result
        }
        return refreshTokensForAccount(activeAccount, isActiveAccountCall = true)
    }
    
    /**
     * Refresh tokens for a specific account.
     *
     * The refresh runs in an application-scoped coroutine so it survives cancellation of the caller.
     *
     * @param account The account to refresh tokens for
     * @return TokenRefreshResult with success/failure status
     */
    suspend fun refreshTokensForAccount(account: Account): TokenRefreshResult {
        return refreshTokensForAccount(account, isActiveAccountCall = false)
    }
    
    private suspend fun refreshTokensForAccount(
        account: Account,
        isActiveAccountCall: Boolean
    ): TokenRefreshResult {
        if (accountManager.isLoggingOut()) {
            if (isActiveAccountCall) {
                authBus.tokenRefreshFailed("logout_in_progress", "Signing out…")
                authBus.requireReauth()
            }
            return TokenRefreshResult.ReauthNeeded("Logout in progress")
        }

        // Run refresh in app-scoped coroutine to survive cancellation of the caller
        return appScope.async {
            // The lock is taken only inside the app-scoped coroutine, and the 5-second check runs
            // under it. A caller queued behind a refresh of the same account therefore returns
            // Skipped rather than sending a refresh token that was just rotated.
            mutex.withLock {
                performRefresh(account, isActiveAccountCall)
            }
        }.await()
    }
    
    private suspend fun performRefresh(account: Account, isActiveAccountCall: Boolean): TokenRefreshResult {
        val accountName = account.name

        // Prevent duplicate refreshes — skip if token was refreshed less than 5 seconds ago
        val currentTime = System.currentTimeMillis()
        val lastRefreshTime = accountManager.getLastTokenRefreshTime(accountName)
        val timeSinceLastRefresh = currentTime - lastRefreshTime

        // The stamp is also written after failed attempts, so any attempt blocks retries for 5
        // seconds. Example: a failure at t=10000 and a call at t=13000 gives 3000 < 5000, so the
        // result is Skipped. Skipped carries no token. A stamp of 0 or less never blocks.
        if (timeSinceLastRefresh < 5_000 && lastRefreshTime > 0) {
            Timber.d("TokenRefreshCoordinator: Token for $accountName was refreshed ${timeSinceLastRefresh}ms ago, skipping")
            return TokenRefreshResult.Skipped
        }

        // Get the refresh token for this account (active vs background storage)
        val refreshToken = getRefreshTokenForAccount(account)
        val accessToken = getAccessTokenForAccount(account)
        // Only whether each token is present is logged, never the token values.
        Timber.d("TokenRefreshCoordinator: Refreshing token for $accountName (AT=${!accessToken.isNullOrEmpty()}, RT=${!refreshToken.isNullOrEmpty()})")
        
        if (refreshToken.isNullOrEmpty()) {
            return handleNoRefreshToken(
                accountName, accessToken, lastRefreshTime, currentTime,
                isActiveAccountCall = isActiveAccountCall
            )
        }
        
        return try {
            // Failures while building the request, reading the configuration or calling the
            // repository all land in handleRefreshError.
            val oauth2RequestParamBuilder = Oauth2RequestParamBuilder()
            val param = oauth2RequestParamBuilder.accessTokenParamsByRefreshToken(refreshToken)
            val appConf = AppConf(accountManager.getContext())
            val res = loginRepository.updateAccessTokenByRefreshToken(
                param,
                appConf.getUA()
            ).first()

            // Race condition guard: Abort if logout started during refresh
            if (accountManager.isLoggingOut()) {
                Timber.w("TokenRefreshCoordinator: Logout started during refresh for $accountName, discarding tokens")
                return TokenRefreshResult.ReauthNeeded("Logout during refresh")
            }

            // Race condition guard: Check if we're still logged in with the same account
            val currentActiveAccount = accountManager.getActiveAccountOrNull()
            // The refresh that started for the active account returns AccountChanged if another
            // account became active during the network call. Its tokens are still stored for that
            // account, if it still exists, because the server has already rotated them.
            if (isActiveAccountCall && currentActiveAccount?.name != accountName) {
                Timber.w("TokenRefreshCoordinator: Active account changed during refresh ($accountName → ${currentActiveAccount?.name}), storing tokens for that account")
                if (accountManager.getAccounts().any { it.name == accountName }) {
                    accountManager.updateAccountTokens(account, res.accessToken, res.refreshToken)
                    accountManager.setLastTokenRefreshTime(accountName)
                }
                return TokenRefreshResult.AccountChanged
            }

            // Race condition guard: Check if account still exists in AccountManager
            if (!isActiveAccountCall && accountManager.getAccounts().none { it.name == accountName }) {
                Timber.w("TokenRefreshCoordinator: Account $accountName removed during refresh, discarding tokens")
                return TokenRefreshResult.AccountChanged
            }

            // Tokens are stored before the stamp, so a queued caller that is skipped will find
            // them already in storage.
            accountManager.updateAccountTokens(account, res.accessToken, res.refreshToken)

            // Record the refresh time after successful refresh
            accountManager.setLastTokenRefreshTime(accountName)

            Timber.d("TokenRefreshCoordinator: Token refresh SUCCESS for $accountName")
            TokenRefreshResult.Success(res.accessToken)

        } catch (e: CancellationException) {
            Timber.w("TokenRefreshCoordinator: Token refresh cancelled for $accountName")
            TokenRefreshResult.Cancelled

        } catch (e: Exception) {
            handleRefreshError(
                e, accountName, refreshToken, accessToken, lastRefreshTime, currentTime,
                isActiveAccountCall = isActiveAccountCall
            )
        }
    }
    
    /**
     * Get the refresh token for a specific account
     */
    private fun getRefreshTokenForAccount(account: Account): String? {
        val activeAccount = accountManager.getActiveAccountOrNull()
        // Accounts are matched by name. The active account's token is read from active storage,
        // not the per-account copy.
        return if (activeAccount?.name == account.name) {
            // Force read active refresh token from active storage
            accountManager.getActiveRefreshToken()
        } else {
            // For background accounts, read directly from their storage
            accountManager.getRefreshTokenForAccount(account)
        }
    }

    /**
     * Get the access token for a specific account (used for diagnostics)
     */
    private fun getAccessTokenForAccount(account: Account): String? {
        val activeAccount = accountManager.getActiveAccountOrNull()
        return if (activeAccount?.name == account.name) {
            accountManager.getAuthToken()
        } else {
            accountManager.getAuthTokenForAccount(account)
        }
    }
    
    private fun handleNoRefreshToken(
        accountName: String,
        accessToken: String?,
        lastRefreshTime: Long,
        currentTime: Long,
        isActiveAccountCall: Boolean
    ): TokenRefreshResult {
        val errorMessage = "No refresh token for account: $accountName"
        Timber.e("TokenRefreshCoordinator: $errorMessage")

        // Dedup Crashlytics reports per account (1-minute window)
        val lastReportTime = noRefreshTokenReportedAt[accountName] ?: 0L
        // Reports at most once per minute per account. Example: a report at 100000 and a call at
        // 150000 gives 50000, which is not > 60000, so nothing is sent. A call at 160001 sends a
        // report. Map entries are never removed.
        if (currentTime - lastReportTime > NO_REFRESH_TOKEN_REPORT_INTERVAL_MS) {
            noRefreshTokenReportedAt[accountName] = currentTime

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("account_name", accountName)
            crashlytics.setCustomKey("error_type", "no_refresh_token")
            crashlytics.setCustomKey("has_access_token", !accessToken.isNullOrEmpty())
            // Only the token's length is reported, not the token itself.
            crashlytics.setCustomKey("access_token_length", accessToken?.length ?: 0)
            // Integer division truncates, so 150000 ms gives 2. The value -1 marks that no stamp
            // was ever recorded.
            val minutesSinceRefresh = if (lastRefreshTime > 0) {
                (currentTime - lastRefreshTime) / 1000 / 60
            } else {
                -1L
            }
            crashlytics.setCustomKey("minutes_since_last_token_refresh", minutesSinceRefresh)
            crashlytics.log("TOKEN_ERROR: No refresh token available for $accountName (${minutesSinceRefresh}min since last refresh)")

            crashlytics.recordException(ReauthRequired(errorMessage))
            crashlytics.sendUnsentReports()
        }

        // Emit events (only for active account)
        if (isActiveAccountCall) {
            authBus.tokenRefreshFailed("no_refresh_token", "Re-login required.")
            authBus.requireReauth()
        }

        return TokenRefreshResult.ReauthNeeded(errorMessage)
    }
    
    private fun handleRefreshError(
        e: Exception,
        accountName: String,
        refreshToken: String?,
        accessToken: String?,
        lastRefreshTime: Long,
        currentTime: Long,
        isActiveAccountCall: Boolean
    ): TokenRefreshResult {
        // Record the refresh attempt time
        accountManager.setLastTokenRefreshTime(accountName)

        val errorType = e.javaClass.simpleName
        val errorMessage = e.message ?: "Unknown error"
        val isInvalidGrant = errorMessage.contains("invalid_grant", ignoreCase = true)

        // Network errors must NEVER trigger re-login
        if (isNetworkError(e)) {
            Timber.w("TokenRefreshCoordinator: Network error during token refresh for $accountName — not logging out (${e.javaClass.simpleName})")
            return TokenRefreshResult.NetworkError(e)
        }

        // Handle invalid_grant — only clear if the refresh token hasn't been rotated since this operation started
        if (isInvalidGrant) {
            val account = accountManager.getAccounts().firstOrNull { it.name == accountName }
            if (account == null) {
                // A removed account yields ReauthNeeded with no events and no report.
                return TokenRefreshResult.ReauthNeeded("Account removed: $accountName")
            }

            val currentStorageToken = getRefreshTokenForAccount(account)
            // Tokens are cleared only when storage is empty or still holds the token this attempt
            // sent. A different stored token means another refresh rotated it, so the failure is
            // treated as stale.
            if (!currentStorageToken.isNullOrEmpty() && currentStorageToken != refreshToken) {
                // Another refresh succeeded while we were waiting — record refresh stamp and skip clearing
                Timber.w("TokenRefreshCoordinator: invalid_grant but token already rotated for $accountName — skipping reauth")
                accountManager.setLastTokenRefreshTime(accountName)
                return TokenRefreshResult.Skipped
            } else {
                accountManager.clearTokens(account)
            }
        }

        // App-specific error (invalid_grant from session expiry/revocation) — not reportable
        val isSessionEnd = isInvalidGrant

        if (!isSessionEnd) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("account_name", accountName)
            crashlytics.setCustomKey("token_refresh_error_type", errorType)
            // Caps the message at 100 characters.
            crashlytics.setCustomKey("token_refresh_error_msg", errorMessage.take(100))
            crashlytics.setCustomKey("has_access_token", !accessToken.isNullOrEmpty())
            // Always true, because this path is reached only after the empty-refresh-token check
            // has passed.
            crashlytics.setCustomKey("has_refresh_token", true)
            val minutesSinceRefresh = if (lastRefreshTime > 0) {
                (currentTime - lastRefreshTime) / 1000 / 60
            } else {
                -1L
            }
            crashlytics.setCustomKey("minutes_since_last_token_refresh", minutesSinceRefresh)
            crashlytics.log("TOKEN_ERROR: $errorType - ${errorMessage.take(100)} (${minutesSinceRefresh}min since last refresh)")

            crashlytics.recordException(ReauthRequired("Token refresh failed: $errorMessage", e))
        } else {
            Timber.w("TokenRefreshCoordinator: Refresh token expired (invalid_grant) for $accountName — requiring re-login")
        }

        val userMessage = when {
            isInvalidGrant -> "The session has expired. Please log in again."
            errorMessage.contains("network", ignoreCase = true) ||
            errorMessage.contains("timeout", ignoreCase = true) ->
                "Network error. Please check your connection."
            else -> "Session update error."
        }

        // Emit events (only for active account)
        if (isActiveAccountCall) {
            authBus.tokenRefreshFailed(errorType, userMessage)
            authBus.requireReauth()
        }

        // Background accounts also get ReauthNeeded, but only active-account calls emit authBus
        // events.
        return TokenRefreshResult.ReauthNeeded("Refresh rejected: $errorMessage", e)
    }

    /**
     * Walks the cause chain recursively, so an IOException wrapped in another exception still
     * counts as a network error. Message matching is by substring.
     */
    private fun isNetworkError(e: Throwable): Boolean {
        if (e is IOException) return true
        val msg = e.message ?: ""
        val isKtorIOException = msg.contains("Channel was closed", ignoreCase = true) ||
                msg.contains("ClosedReceiveChannelException", ignoreCase = true) ||
                msg.contains("UnresolvedAddressException") ||
                msg.contains("Unable to resolve host") ||
                msg.contains("Network is unreachable") ||
                msg.contains("Software caused connection abort", ignoreCase = true) ||
                msg.contains("Connection timed out", ignoreCase = true) ||
                msg.contains("Connection reset", ignoreCase = true) ||
                msg.contains("Connection refused", ignoreCase = true) ||
                msg.contains("Broken pipe", ignoreCase = true) ||
                msg.contains("unexpected EOF", ignoreCase = true) ||
                msg.contains("timeout", ignoreCase = true)
        if (isKtorIOException || e is UnresolvedAddressException) return true
        // Check cause chain
        return e.cause?.let { isNetworkError(it) } ?: false
    }

    companion object {
        /** Minimum interval between Crashlytics no-refresh-token reports (1 minute) */
        private const val NO_REFRESH_TOKEN_REPORT_INTERVAL_MS = 60_000L
    }
}
