package lv.inbox.v2.network.di

/**
 * Exception thrown when re-authentication is required.
 */
class ReauthRequired(
    message: String? = null,
    cause: Throwable? = null,
) : RuntimeException(message, cause)
