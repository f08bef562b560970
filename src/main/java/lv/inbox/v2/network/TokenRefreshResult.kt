package lv.inbox.v2.network

/**
 * Outcome of one token refresh; being sealed, a when over it must cover all six cases, and only
 * Success carries a token.
 */
sealed class TokenRefreshResult {
    /** Fresh access token obtained. */
    data class Success(val accessToken: String) : TokenRefreshResult()

    /** User must re-authenticate. */
    data class ReauthNeeded(val reason: String, val cause: Throwable? = null) : TokenRefreshResult()

    /** Transient failure while refreshing. */
    data class NetworkError(val cause: Throwable) : TokenRefreshResult()

    /** The active account changed during the refresh. */
    data object AccountChanged : TokenRefreshResult()

    /** The refresh was cancelled. */
    data object Cancelled : TokenRefreshResult()

    /** The refresh was skipped without doing any work. */
    data object Skipped : TokenRefreshResult()
}
