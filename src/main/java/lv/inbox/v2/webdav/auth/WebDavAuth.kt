package lv.inbox.v2.webdav.auth

import io.ktor.client.request.HttpRequestBuilder

/**
 * Interface for WebDAV authentication providers.
 */
interface WebDavAuth {
    /** The username, or null if none is available. */
    val username: String?

    /** The server endpoint hostname (e.g., "webdav.inbox.lv"). */
    val server: String

    /**
     * Applies authentication headers to the request.
     *
     * @param builder The request builder to apply auth to
     * @param explicitUsername Optional username for this request
     */
    suspend fun applyAuth(builder: HttpRequestBuilder, explicitUsername: String? = null)

    /** Clears authentication state. */
    suspend fun logout(message: String?)
}

/**
 * Always passes null as the username, the same value the interface default supplies, so
 * implementations see no difference between the two calls.
 */
suspend fun WebDavAuth.applyAuth(builder: HttpRequestBuilder) {
    applyAuth(builder, explicitUsername = null)
}
