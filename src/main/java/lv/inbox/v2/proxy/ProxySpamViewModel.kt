/*
 * Holds an auth token for a proxied spam page. getTokenForCookies fetches the token off the main
 * thread and publishes it through accessToken, which keeps its initial value until a token
 * arrives. Factory builds the model from account data.
 */
package lv.inbox.v2.proxy

import android.accounts.Account
import android.accounts.AccountManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import lv.inbox.v2.compat.userAuthenticationBlocking

class ProxySpamViewModel(
    val accountManager: AccountManager,
    val account: Account,
    val base64Url: String,
    val url: String
) : ViewModel() {

    private val _accessToken = MutableStateFlow("")
    val accessToken: StateFlow<String> get() = _accessToken

    suspend fun getTokenForCookies() {
        viewModelScope.coroutineContext.let {
            // Adding Dispatchers.IO to viewModelScope's context runs the blocking account lookup
            // on the IO pool and ties it to the model's job, so clearing the model cancels it. A
            // null result or token emits nothing.
            withContext(it + Dispatchers.IO) {
                accountManager.userAuthenticationBlocking(
                    account = account,
                    authTokenType = "lv.inbox.account"
                )?.token?.let {
                    _accessToken.emit(it)
                }
            }

        }
    }

    class Factory(
        val accountManager: AccountManager,
        val account: Account,
        val url: String,
        val base64: String
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored and a ProxySpamViewModel is always returned, hence the unchecked
         * cast; base64 becomes base64Url.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ProxySpamViewModel(
                accountManager = accountManager,
                account = account,
                base64Url = base64,
                url = url
            ) as T
        }
    }

}
