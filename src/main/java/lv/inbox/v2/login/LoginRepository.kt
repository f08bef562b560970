package lv.inbox.v2.login

import android.accounts.Account
import kotlinx.coroutines.flow.flow
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.login.api.Oauth2ApiService
import lv.inbox.v2.login.model.AccessToken

class LoginRepository(
    private val oauth2ApiService: Oauth2ApiService,
    private val accountManagerSingleton: AccountManagerSingleton
) {

    /**
     * Chains token request, mailbox lookup and account creation keyed by the mailbox email,
     * emitting that one account; any failing call ends the flow with its exception.
     */
    fun loginUser(data: Map<String, String>, cookies: String) = flow {
        val accessTokenData: AccessToken = oauth2ApiService.run {
            requestTokenFromServer(data, AppConf(accountManagerSingleton.context).getUA())
        }
        val mailboxInfo = oauth2ApiService.mailboxInfo(accessToken = accessTokenData.accessToken)
        val account = accountManagerSingleton.createAccount(mailboxInfo.email, accessTokenData)
        emit(account)
    }

    fun getMailBoxInfo() = flow {
        val responseInbox = oauth2ApiService.run {
            // Throws if no account is active; a missing auth token is sent as the string "null".
            mailboxInfo(accountManagerSingleton.activeAccountOrNull!!.name, accountManagerSingleton.authToken ?: "null")
        }
        emit(responseInbox)
    }

    /**
     * Unlike loginUser, the caller supplies the user agent and receives the raw token response.
     */
    fun updateAccessTokenByRefreshToken(data: Map<String, String>, ua:String) = flow {
        emit(oauth2ApiService.run {
            requestTokenFromServer(data, ua)
        })
    }

    fun logoutUser(deviceId: String, account: Account) = flow {
        // Without a stored auth token the flow completes without emitting anything.
        val accessToken = accountManagerSingleton.authToken ?: return@flow
        // Device unregistration is requested only when exactly one account exists; the account is
        // deactivated and true emitted only if the server returns true and the account is known
        // locally.
        if(oauth2ApiService.run {
                logoutUser(
                    deviceId,
                    accessToken,
                    unregisterByDeviceId = (accountManagerSingleton.accounts.size == 1),
                    AppConf(accountManagerSingleton.context).getUA()
                )
            } && accountManagerSingleton.accounts.contains(account)){
                accountManagerSingleton.deactivateAccount(account)
            emit(true)
        } else{
            emit(false)
        }
    }
}
