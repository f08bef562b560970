/*
 * Function object that returns the cached auth token of the given type for one account, or null if
 * none is cached, without requesting a new one.
 */
package lv.inbox.v2

import android.accounts.Account
import android.accounts.AccountManager

class AuthTokenPeeker(
    private val am: AccountManager,
    private val acc: Account
) : (String) -> String? {
    override fun invoke(t: String): String? = am.peekAuthToken(acc, t)
}
