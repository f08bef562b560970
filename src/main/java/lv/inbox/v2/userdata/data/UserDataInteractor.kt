/*
 * Loads the user's profile data and uploads avatars, exposing each as a cold flow that emits a
 * loading state first and then either data or an error. getUserDataFromLogin picks an account,
 * using the given one or else the active one, and hands it to fetchUserDataForAccount. That method
 * gets a token from getUsableAuthToken and, if the repository throws UserDataAuthException,
 * retries once with a force-refreshed token. getUsableAuthToken returns the cached account token
 * unless forced or the cache is empty, and otherwise asks the refresh coordinator for a token.
 */
package lv.inbox.v2.userdata.data

import android.accounts.Account
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.network.NetworkError
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.TokenRefreshResult
import lv.inbox.v2.rest.UserDataApiService
import lv.inbox.v2.userdata.UserDataAuthException

/**
 * Handles user data logic. Single responsibility: get user info (from login or from API).
 */
class UserDataInteractor(
    private val accountManagerSingleton: AccountManagerSingleton,
    private val userDataRepository: UserDataRepository,
    private val tokenRefreshCoordinator: TokenRefreshCoordinator,
) {

    /**
     * Fetches user data for the given account. If the request fails with an auth error, retries
     * once with a force-refreshed token.
     */
    private suspend fun fetchUserDataForAccount(account: Account): UserDataApiService.Companion.UserData {
        // A missing token makes error() throw IllegalStateException, which the catch in
        // getUserDataFromLogin turns into an error state with an empty message.
        val initialToken =
            getUsableAuthToken(account) ?: error("No auth token for account ${account.name}")

        return try {
            // first() takes only the repository flow's first emission and cancels the rest.
            userDataRepository.getUserDataForAccount(account.name, initialToken).first()
        } catch (exception: UserDataAuthException) {
            val freshToken = getUsableAuthToken(account, forceRefresh = true)
            // Retrying with no token or the same token would repeat the failure, so the original
            // auth exception is rethrown instead. A failure on the retry itself propagates
            // unchanged.
            if (freshToken.isNullOrEmpty() || freshToken == initialToken) {
                throw exception
            }
            userDataRepository.getUserDataForAccount(account.name, freshToken).first()
        }
    }

    fun getUserDataFromLogin(account: Account? = null): Flow<DataState<UserDataApiService.Companion.UserData>> =
        flow {
            emit(DataState.loading())
            val resolvedAccount = account ?: accountManagerSingleton.getActiveAccountOrNull()
            if (resolvedAccount == null) {
                emit(DataState.error("No active account"))
                return@flow
            }
            try {
                val userData = fetchUserDataForAccount(resolvedAccount)
                emit(DataState.data(null, userData))
            } catch (exception: Throwable) {
                // Only the no-internet and DNS cases get a readable message. Every other failure,
                // auth errors included, becomes an error state with an empty string.
                val message = when (exception) {
                    NetworkError.NoInternetOrDns, is UnresolvedAddressException ->
                        "No internet connection"

                    else -> ""
                }
                emit(DataState.error(message))
            }
        }

    fun uploadAvatar(avatarUpload: UserDataApiService.Companion.AvatarUpload): Flow<DataState<HttpResponse>> =
        flow {
            emit(DataState.loading())
        try {
            val account = accountManagerSingleton.getActiveAccountOrNull()

            // With no active account, the flow completes after the loading state without emitting
            // data or an error.
            if (account != null) {
                userDataRepository.uploadAvatar(avatarUpload).collect { response ->
                    emit(DataState.data(null, response))
                }
            }
        } catch (exception: Exception) {
            emit(DataState.error(exception.message.toString()))
        }
    }

    private suspend fun getUsableAuthToken(
        account: Account,
        forceRefresh: Boolean = false,
    ): String? {
        // A forced refresh skips the cache, so the token that just failed is not handed back.
        if (!forceRefresh) {
            val cached = accountManagerSingleton.getAuthTokenForAccount(account)
            if (!cached.isNullOrEmpty()) {
                return cached
            }
        }
        // Skipped re-reads the stored token, while any other result yields null.
        return when (val result = tokenRefreshCoordinator.refreshTokensForAccount(account)) {
            is TokenRefreshResult.Success -> result.accessToken
            is TokenRefreshResult.Skipped -> accountManagerSingleton.getAuthTokenForAccount(account)
            else -> null
        }
    }
}
