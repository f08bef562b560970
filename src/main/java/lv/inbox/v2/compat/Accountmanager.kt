package lv.inbox.v2.compat

import android.accounts.Account
import android.accounts.AccountManager
import lv.inbox.v2.rest.UserAuthentication

/**
 * Returns null when no usable token is cached for either type.
 */
fun AccountManager.userAuthenticationBlocking(account: Account, authTokenType: String): UserAuthentication? {
    // A cached bearer token wins; an empty string counts as missing, so the lookup falls through.
    peekAuthToken(account, "Bearer")
            ?.takeIf { it.isNotEmpty() }
            ?.also { return UserAuthentication(account, it) }

    // Fall back to the requested token type and cache it as the bearer token
    peekAuthToken(account, authTokenType)
            ?.takeIf { it.isNotEmpty() }
            ?.also { setAuthToken(account, "Bearer", it) }
            ?.also { return UserAuthentication(account, it) }

    return null
}
