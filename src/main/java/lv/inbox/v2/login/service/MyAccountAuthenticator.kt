/*
 * Connects the app to Android's AccountManager as an account authenticator. Adding, confirming or
 * updating an account does no work here. Each of these returns a bundle holding a KEY_INTENT that
 * points at MainActivity, so AccountManager opens that screen instead. getAuthToken is the
 * exception: it asks AccountManagerSingleton for a stored token and answers directly, with no
 * screen. The system reaches these methods through the binder that MyAccountAuthenticatorService
 * returns.
 */
package lv.inbox.v2.login.service

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import lv.inbox.v2.MainActivity
import lv.inbox.v2.login.AccountManagerSingleton

/**
 * mContext is used to build the Intents below, while the nullable context is passed only to the
 * superclass; the service passes itself for both.
 */
class MyAccountAuthenticator(
    private val mContext: Context,
    context: Context?
) : AbstractAccountAuthenticator(context) {

        override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle {
            return Bundle.EMPTY
        }

        override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?, requiredFeatures: Array<out String>?, options: Bundle?): Bundle {
            val intent = Intent(mContext, MainActivity::class.java)
            intent.putExtra("accountType", accountType)
            // The "authtoken" extra carries the requested token type, not a token.
            intent.putExtra("authtoken", authTokenType)
            val reply = Bundle()
            reply.putParcelable(AccountManager.KEY_INTENT, intent)
            return reply
        }

        override fun confirmCredentials(
            response: AccountAuthenticatorResponse?,
            account: Account?,
            options: Bundle?
        ): Bundle {
            val intent = Intent(mContext, MainActivity::class.java)
            // Only the Account itself is put under the "accounts" key. Unlike addAccount and
            // updateCredentials, no separate account type extra is added.
            intent.putExtra("accounts", account)
            val reply = Bundle()
            reply.putParcelable(AccountManager.KEY_INTENT, intent)
            return reply
        }

        override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?,
                                  options: Bundle?): Bundle {
            // Starts as Bundle.EMPTY, so a null account or a null or empty stored token returns an
            // empty result. A fresh Bundle replaces it before any writes, so the shared empty
            // instance is never written to.
            var reply = Bundle.EMPTY
            val am = AccountManagerSingleton

            if (account != null) {
                var authToken = am.getAuthTokenForAccount(account)
                if (!authToken.isNullOrEmpty()) {
                    reply = Bundle()
                    reply.putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    reply.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                    reply.putString(AccountManager.KEY_AUTHTOKEN, authToken)
                }

            }
            return reply
        }

        override fun getAuthTokenLabel(authTokenType: String?): String {
            // Every token type gets the same label.
            return "mailapp"
        }

        override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle {
            val intent = Intent(mContext, MainActivity::class.java)
            // account must be non-null; the !! throws otherwise.
            intent.putExtra("accountType", account!!.type)
            intent.putExtra("authAccount", account.name)
            val reply = Bundle()
            reply.putParcelable(AccountManager.KEY_INTENT, intent)
            return reply
        }

        override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle {
            val reply = Bundle()
            // Returns true for whatever features are asked for, including none.
            reply.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
            return reply
        }

}
