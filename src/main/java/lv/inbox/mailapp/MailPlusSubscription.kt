/*
 * Decides whether to offer the Mail Plus subscription and then shows it. A call refreshes Firebase
 * Remote Config. It opens a SubscriptionDialog, tied to the caller's onDismiss, only when the
 * fetch succeeds and the "mailPlusShowValue" flag is true. Otherwise it shows a plain "Not
 * available" alert.
 */
package lv.inbox.mailapp

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import lv.inbox.mailapp.activity.SubscriptionDialog
import lv.inbox.v2.rest.UserDataApiService.Companion.UserData

class MailPlusSubscription {

    companion object {
        fun showMailPlusDialog(fragmentManager: FragmentManager,
                               context: Context,
                               account: Account,
                               accountManager: AccountManager,
                               onDismiss: () -> Unit) {
            val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            // The XML defaults supply the flag's value when nothing has been fetched for it.
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener {
                    if (it.isSuccessful && firebaseRemoteConfig.getBoolean("mailPlusShowValue")) {
                        // When this yields null, neither a dialog nor an alert appears and
                        // onDismiss is never called.
                        val userData = UserData.fromAccountData(account, accountManager)
                        userData?.also { userData ->
                            val dialog = SubscriptionDialog(
                                account,
                                context,
                                userData,
                                "24a25c80_ed5a_1a74_b152_9c629b5542b5")
                            dialog.onDismissListener = {
                                onDismiss()
                            }
                            dialog.show(fragmentManager, "MailPlusSubscription")
                        }
                    } else {
                        // Reached both on a failed fetch and on a false flag, and onDismiss is not
                        // invoked on this path.
                        val dialog = AlertDialog.Builder(context)
                            .setMessage("Not available")
                            .setPositiveButton(R.string.ok) { _, _ -> }
                        dialog.show()
                    }
                }
        }
    }
}
