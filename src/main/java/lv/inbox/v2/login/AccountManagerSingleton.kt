/*
 * Keeps the app's mail accounts in the Android AccountManager under the type "lv.inbox.account",
 * and marks exactly one as active through the "is_active" user-data flag. Each account stores its
 * refresh token twice, as the account password and as "refresh_token" user data, and stores its
 * access token as the "Bearer" auth token. init must run before any other call, because it sets
 * both lateinit fields. Per-account refresh times live in a concurrent map, and a volatile flag
 * tracks whether a logout is in progress.
 */
package lv.inbox.v2.login

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import lv.inbox.mailapp.rest.AuthorizationException
import lv.inbox.v2.login.model.AccessToken

object AccountManagerSingleton {
    @get:JvmName("context")
    lateinit var context: Context
        private set
    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var accountManager: AccountManager

    // Property forms of the getters below; the JVM names keep them apart from those functions.
    val accounts: Array<out Account> @JvmName("accounts") get() = getAccounts()
    val activeAccountOrNull: Account? @JvmName("activeAccountOrNull") get() = getActiveAccountOrNull()
    val activeAccount: Account? @JvmName("activeAccount") get() = getActiveAccount()
    val activeRefreshToken: String? @JvmName("activeRefreshToken") get() = getActiveRefreshToken()
    val authToken: String? @JvmName("authToken") get() = getAuthToken()
    val isLoggingOut: Boolean @JvmName("loggingOut") get() = isLoggingOut()

    // Track when tokens were last refreshed per account (thread-safe)
    private val tokenRefreshTimes = ConcurrentHashMap<String, Long>()

    fun getLastTokenRefreshTime(accountName: String): Long {
        return tokenRefreshTimes[accountName] ?: 0L
    }

    fun setLastTokenRefreshTime(accountName: String, time: Long = System.currentTimeMillis()) {
        tokenRefreshTimes[accountName] = time
    }

    fun init(context: Context) {
        this.context = context
        accountManager = AccountManager.get(context)
    }

    fun getContext(): Context = context

    fun createAccount(
        userName: String,
        accessToken: AccessToken
    ): Account {
        val account = Account(userName, "lv.inbox.account")
        // The refresh token goes in as the password here and as user data on the next line, so
        // getActiveRefreshToken can fall back from one to the other.
        addAccount(account, accessToken.refreshToken)
        setUserData(account, "refresh_token", accessToken.refreshToken)
        setAuthToken(account, "Bearer", accessToken.accessToken)
        setUserData(account, "is_active", "true")

        // Deactivate all other accounts
        getAccounts().forEach { if (it != account) setUserData(it, "is_active", "false") }

        return account
    }

    fun updateActiveAccount(
        accessToken: String,
        refreshToken: String
    ) {
        // Throws NullPointerException when no accounts exist. Otherwise getActiveAccount picks the
        // first account if none is marked active.
        val account = getActiveAccount()!!
        accountManager.setPassword(account, refreshToken)
        setUserData(account, "refresh_token", refreshToken)
        setAuthToken(account, "Bearer", accessToken)
    }

    fun updateAccountTokens(
        account: Account,
        accessToken: String,
        refreshToken: String
    ) {
        accountManager.setPassword(account, refreshToken)
        setUserData(account, "refresh_token", refreshToken)
        setAuthToken(account, "Bearer", accessToken)
    }

    fun getAccounts(): Array<out Account> {
        return accountManager.getAccountsByType("lv.inbox.account")
    }

    fun getInactiveAccounts(): List<Account> {
        return getAccounts().filter { account ->
            accountManager.getUserData(account, "is_active") != "true"
        }
    }

    fun addAccount(
        account: Account,
        password: String
    ) {
        // Any exception from the platform is rethrown as AuthorizationException carrying that
        // exception's text.
        try {
            accountManager.addAccountExplicitly(account, password, null)
        } catch (e: Exception) {
            throw AuthorizationException(e.toString())
        }
    }

    fun removeAccount(account: Account) {
        tokenRefreshTimes.remove(account.name)
        accountManager.removeAccountExplicitly(account)
    }

    fun setAuthToken(account: Account, tokenType: String, authToken: String) {
        accountManager.setAuthToken(account, tokenType, authToken)
    }

    @Volatile
    private var loggingOut = false

    /**
     * A null account is ignored. Tokens are blanked to empty strings rather than removed, and the
     * refresh time is stamped with the current time.
     */
    fun clearTokens(account: Account?) {
        account?.let {
            tokenRefreshTimes[it.name] = System.currentTimeMillis()
            setAuthToken(it, "Bearer", "")
            setUserData(it, "refresh_token", "")
            accountManager.setPassword(it, "")
        }
    }

    fun getUserData(account: Account, key: String): String? {
        return accountManager.getUserData(account, key)
    }

    fun setUserData(account: Account, key: String, value: String) {
        accountManager.setUserData(account, key, value)
    }

    // Returns active account without triggering auto-activation
    fun getActiveAccountOrNull(): Account? {
        // A missing flag or any value other than "true" counts as inactive. If several accounts
        // are marked, the first in the platform's order wins.
        return getAccounts().firstOrNull { getUserData(it, "is_active") == "true" }
    }

    /**
     * For example, with two accounts and neither marked, the first is marked active, the other is
     * marked "false", and the first is returned.
     */
    fun getActiveAccount(): Account? {
        val active = getActiveAccountOrNull()
        if (active != null) return active
        val accounts = getAccounts()
        if (accounts.isNotEmpty()) {
            val first = accounts.first()
            setActiveAccount(first)
            return first
        }
        return null
    }

    fun setActiveAccount(account: Account) {
        // Set this account as active, deactivate others
        getAccounts().forEach { it ->
            setUserData(it, "is_active", if (it == account) "true" else "false")
        }
        accountManager.peekAuthToken(account, "Bearer")
    }

    fun deactivateAccount(account: Account) {
        setUserData(account, "is_active", "false")
    }

    /**
     * If user data holds "" or nothing, the result comes from getPassword, which clearTokens also
     * blanks.
     */
    fun getActiveRefreshToken(): String? {
        val active = getActiveAccountOrNull() ?: return null
        // Fall back to the stored password when no refresh token is kept in user data
        return accountManager.getUserData(active, "refresh_token").takeUnless { it.isNullOrEmpty() }
            ?: accountManager.getPassword(active)
    }

    fun getAuthToken(): String? {
        val active = getActiveAccountOrNull() ?: return null
        return accountManager.peekAuthToken(active, "Bearer")
    }

    fun getAuthTokenForAccount(account: Account): String? {
        return accountManager.peekAuthToken(account, "Bearer")
    }

    fun getRefreshTokenForAccount(account: Account): String? {
        return accountManager.getUserData(account, "refresh_token")
    }

    fun getPassword(account: Account?): String? {
        return accountManager.getPassword(account)
    }

    fun startLogout() { loggingOut = true }
    fun finishLogout() { loggingOut = false }
    fun isLoggingOut(): Boolean = loggingOut
}
