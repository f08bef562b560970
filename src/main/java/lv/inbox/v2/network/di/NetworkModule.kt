/*
 * Supplies the app's four named, singleton Ktor HttpClients. Each is built by its own
 * KtorClientFactory, set so that non-2xx responses come back without throwing, and given the same
 * auth interceptor. Before sending, the interceptor adds a Bearer token when the request has none,
 * refreshing first if only a refresh token is stored. After a 401 or 403, it resends once with the
 * current token. All clients share one AccountManagerSingleton and one TokenRefreshCoordinator, so
 * a refresh made through one client is seen by the others through getAuthToken.
 */
package lv.inbox.v2.network.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.util.AttributeKey
import javax.inject.Named
import javax.inject.Singleton
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.TokenRefreshResult
import timber.log.Timber

@Module
@InstallIn(SingletonComponent::class)
class NetworkModule {

    @Provides
    @Singleton
    fun provideKtorClientFactory(
        accountManager: AccountManagerSingleton,
    ): KtorClientFactory = KtorClientFactory(accountManager)

    /**
     * Attaches a send-level interceptor that retries once on HTTP 401/403 after a token refresh.
     * Provides both retry logic and smart token pre-check (no header = refresh first).
     */
    private fun HttpClient.attachAuthRetry(
        accountManager: AccountManagerSingleton,
        authBus: AuthBus,
        tokenRefreshCoordinator: TokenRefreshCoordinator,
    ) {
        // A new key is made for each attachAuthRetry call. A request carrying it as true gets its
        // 401/403 response back with no further refresh or resend.
        val retried = AttributeKey<Boolean>("already_retried")
        plugin(HttpSend).intercept { request ->
            if (accountManager.isLoggingOut) {
                // While logging out, requests go out exactly as built, with no token added and no
                // retry.
                return@intercept execute(request)
            }

            // Smart token pre-check: no header = tokens not yet loaded, refresh first
            if (request.headers[HttpHeaders.Authorization].isNullOrEmpty()) {
                val cachedAccessToken = accountManager.getAuthToken()
                val cachedRefreshToken = accountManager.getActiveRefreshToken()

                // Both tokens are null or empty, so nothing is sent. Listeners are told through
                // authBus, and the exception reaches the caller.
                if (cachedAccessToken.isNullOrEmpty() && cachedRefreshToken.isNullOrEmpty()) {
                    Timber.w("NetworkModule: Both tokens empty, skipping request to ${request.url.buildString()}")
                    authBus.requireReauth()
                    throw ReauthRequired("No tokens available")
                }

                // Access token missing but refresh token present. Any ReauthRequired from the
                // refresh is not caught here, so the caller gets the exception instead of a
                // response.
                if (cachedAccessToken.isNullOrEmpty() && !cachedRefreshToken.isNullOrEmpty()) {
                    refreshTokensOrThrowReauth(tokenRefreshCoordinator)
                }

                // Read again because the refresh may have stored a new token. If it is still null,
                // the request goes out with no Authorization header.
                accountManager.getAuthToken()?.let { freshToken ->
                    request.header(HttpHeaders.Authorization, "Bearer $freshToken")
                }
            }

            // Captured before sending so a 401/403 can later be checked against it. If tokenUsed
            // is "A" and the token is now "B", another request has already refreshed.
            val tokenUsed = accountManager.getAuthToken()
            val originalCall = execute(request)

            if (originalCall.response.status == HttpStatusCode.Unauthorized ||
                originalCall.response.status == HttpStatusCode.Forbidden
            ) {
                if (request.attributes.getOrNull(retried) != true) {
                    val currentToken = accountManager.getAuthToken()
                    // A null or empty current token counts as not refreshed, so a refresh is
                    // attempted.
                    val tokenAlreadyRefreshed = currentToken != tokenUsed && !currentToken.isNullOrEmpty()

                    if (tokenAlreadyRefreshed) {
                        Timber.d("NetworkModule: Token already refreshed by another request, retrying with new token")
                    } else {
                        try {
                            refreshTokensOrThrowReauth(tokenRefreshCoordinator)
                        } catch (e: ReauthRequired) {
                            // Any refresh outcome other than Success or Skipped ends here. The
                            // original 401/403 response is returned instead of an exception.
                            return@intercept originalCall
                        }
                    }

                    // The resend is a copy of the request, marked through the retried attribute.
                    // Without that mark, a second 401/403 on the copy would go through this branch
                    // again.
                    val retryRequest = HttpRequestBuilder()
                    retryRequest.takeFrom(request)
                    retryRequest.attributes.put(retried, true)
                    // header() appends values, so without this removal the old and new
                    // Authorization values would both be sent.
                    retryRequest.headers.remove(HttpHeaders.Authorization)
                    // If no token is stored after the refresh, the resend goes out without
                    // Authorization.
                    accountManager.getAuthToken()?.let { freshToken ->
                        retryRequest.header(HttpHeaders.Authorization, "Bearer $freshToken")
                    }
                    return@intercept execute(retryRequest)
                }
            }
            // Reached for any status other than 401/403, and for a 401/403 on a request already
            // marked as retried.
            originalCall
        }
    }

    /**
     * Success and Skipped return normally. Every other result becomes ReauthRequired, carrying the
     * result's cause when it has one. authBus is not notified on this path.
     */
    private suspend fun refreshTokensOrThrowReauth(
        tokenRefreshCoordinator: TokenRefreshCoordinator,
    ) {
        when (val result = tokenRefreshCoordinator.refreshActiveTokens()) {
            is TokenRefreshResult.Success -> {
                Timber.d("NetworkModule: Token refreshed successfully")
            }
            is TokenRefreshResult.Skipped -> {
                Timber.d("NetworkModule: Token refresh skipped (recent)")
            }
            is TokenRefreshResult.ReauthNeeded -> {
                throw ReauthRequired(result.reason, result.cause)
            }
            is TokenRefreshResult.Cancelled -> {
                Timber.w("NetworkModule: Token refresh cancelled — not logging out")
                throw ReauthRequired("Token refresh cancelled")
            }
            is TokenRefreshResult.NetworkError -> {
                Timber.w("NetworkModule: Network error during token refresh — not logging out")
                throw ReauthRequired("Network error during token refresh", result.cause)
            }
            is TokenRefreshResult.AccountChanged -> {
                Timber.w("NetworkModule: Account changed during refresh")
                throw ReauthRequired("Account changed during token refresh")
            }
        }
    }

    /**
     * Default HTTP client
     */
    @Singleton
    @Named("defaultHttpClient")
    @Provides
    fun provideHttpclient(
        accountManager: AccountManagerSingleton,
        authBus: AuthBus,
        tokenRefreshCoordinator: TokenRefreshCoordinator,
    ): HttpClient {
        // Each provider constructs a fresh factory from the shared account manager.
        val ktorClientFactory = KtorClientFactory(accountManager)
        return ktorClientFactory
            .buildDefault()
            .config {
                // Needed so 401/403 come back as responses the interceptor can inspect, not as
                // exceptions.
                expectSuccess = false
            }
            .apply {
                // Installed after config so the interceptor is attached to the configured client
                // that is returned.
                attachAuthRetry(accountManager, authBus, tokenRefreshCoordinator)
            }
    }

    /**
     * HTTP client with cache support
     */
    @Singleton
    @Provides
    @Named("cachedHttpClient")
    fun provideHttpClientWithCache(
        accountManager: AccountManagerSingleton,
        authBus: AuthBus,
        tokenRefreshCoordinator: TokenRefreshCoordinator,
    ): HttpClient {
        val ktorClientFactory = KtorClientFactory(accountManager)
        return ktorClientFactory
            .buildWithCache()
            .config {
                // Same non-throwing setting as the default client, so the status check in the
                // interceptor applies here too.
                expectSuccess = false
            }
            .apply {
                attachAuthRetry(accountManager, authBus, tokenRefreshCoordinator)
            }
    }

    /**
     * HTTP client for multipart requests
     */
    @Singleton
    @Provides
    @Named("buildWithMultiPart")
    fun provideHttpClientWithMultiPart(
        accountManager: AccountManagerSingleton,
        authBus: AuthBus,
        tokenRefreshCoordinator: TokenRefreshCoordinator,
    ): HttpClient {
        val ktorClientFactory = KtorClientFactory(accountManager)
        return ktorClientFactory
            .buildWithMultiPart()
            .config {
                // Same non-throwing setting as the default client.
                expectSuccess = false
            }
            .apply {
                attachAuthRetry(accountManager, authBus, tokenRefreshCoordinator)
            }
    }

    /**
     * HTTP client for purchase requests
     */
    @Singleton
    @Provides
    @Named("purchaseHttpClient")
    fun provideHttpClientForPurchase(
        accountManager: AccountManagerSingleton,
        authBus: AuthBus,
        tokenRefreshCoordinator: TokenRefreshCoordinator,
    ): HttpClient {
        val ktorClientFactory = KtorClientFactory(accountManager)
        return ktorClientFactory
            .buildForPurchase()
            .config {
                // Same non-throwing setting as the default client.
                expectSuccess = false
            }
            .apply {
                // The purchase client gets the same token injection and single retry as the other
                // three.
                attachAuthRetry(accountManager, authBus, tokenRefreshCoordinator)
            }
    }
}
