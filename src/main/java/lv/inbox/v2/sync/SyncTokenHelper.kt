package lv.inbox.v2.sync

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.util.Log
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.TokenRefreshResult

/**
 * Helper class for obtaining valid access tokens in background contexts.
 * 
 * It handles:
 * - Cached access token retrieval from AccountManager
 * - Token refresh using the stored refresh token if no cached token is present
 * - Blocking refresh with error handling
 * 
 * The refresh is performed with [runBlocking], so callers must not be on the main thread.
 */
class SyncTokenHelper(
    private val context: Context,
    private val tokenRefreshCoordinator: TokenRefreshCoordinator,
) {
    companion object {
        private const val TAG = "SyncTokenHelper"
    }

    /**
     * Retrieves a valid access token for the given account.
     * 
     * Strategy:
     * 1. Try to get cached access token from AccountManager
     * 2. If no cache, perform blocking token refresh using stored refresh token
     * 3. Return refreshed token or null on failure
     * 
     * @param account The account to get token for
     * @return Valid access token, or null if refresh failed
     */
    fun getValidToken(account: Account): String? {
        val accountManager = AccountManager.get(context)
        
        // Step 1: Try to get cached token (fast path)
        val cachedToken = accountManager.peekAuthToken(account, "Bearer")
        // An empty cached token is treated like a missing one and falls through to a refresh.
        if (!cachedToken.isNullOrEmpty()) {
            return cachedToken
        }

        // Step 2: No cached token - attempt refresh using stored refresh token,
        // falling back to the account password
        val refreshToken = accountManager.getUserData(account, "refresh_token")
            ?: accountManager.getPassword(account)

        // The refresh token itself is not passed to the coordinator; it only decides whether a
        // refresh is attempted.
        if (refreshToken.isNullOrEmpty()) {
            Log.w(TAG, "No refresh token for ${account.name} — cannot refresh")
            return null
        }

        // Step 3: Perform blocking token refresh
        return try {
            // Blocks the calling thread until the refresh completes; anything thrown inside
            // reaches the catch below.
            val freshToken = kotlinx.coroutines.runBlocking {
                val result = tokenRefreshCoordinator.refreshTokensForAccount(account)
                // Every outcome except Success and Skipped logs and yields null, so callers see a
                // single failure value.
                when (result) {
                    is TokenRefreshResult.Success -> result.accessToken
                    is TokenRefreshResult.Skipped -> {
                        // Refresh was skipped — use whatever token is cached now
                        accountManager.peekAuthToken(account, "Bearer")
                    }
                    is TokenRefreshResult.NetworkError -> {
                        Log.w(TAG, "Network error refreshing token for ${account.name}: ${result.cause.message}")
                        null
                    }
                    is TokenRefreshResult.ReauthNeeded -> {
                        Log.w(TAG, "Reauth needed for ${account.name}: ${result.reason}")
                        null
                    }
                    is TokenRefreshResult.Cancelled -> {
                        Log.w(TAG, "Token refresh cancelled for ${account.name}")
                        null
                    }
                    is TokenRefreshResult.AccountChanged -> {
                        Log.w(TAG, "Account ${account.name} changed during refresh")
                        null
                    }
                }
            }
            // Can still be null when a skipped refresh finds no cached token.
            freshToken
        } catch (e: Exception) {
            // Only a thrown exception records the refresh time; the null outcomes above return
            // without recording it.
            AccountManagerSingleton.setLastTokenRefreshTime(account.name)
            Log.w(TAG, "Token refresh FAILED for ${account.name}: ${e.message}")
            null
        }
    }
}
