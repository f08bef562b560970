/*
 * Click handler that turns on contact sync for the signed-in account. It passes the account to the
 * welcome view model, triggers the sync and saves the enabled flag in settings. It then launches a
 * coroutine that loads the active contact providers and publishes them.
 */
package lv.inbox.v2.navigation.graph

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.welcome.data.ContactProviderData
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

internal class ContactSyncAction(
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val authenticationViewModel: AuthenticationViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // The non-null assertion throws NullPointerException if no account is signed in when the
        // handler runs.
        val account = authenticationViewModel.account!!
        welcomeScreenViewModel.setAccount(account)
        welcomeScreenViewModel.contactSync()
        settingsViewModel.saveContactSyncStatus(true)
        coroutineScope.launch {
            welcomeScreenViewModel.apply {
                val activeProviderList = returnActiveContactProviders(context)
                // Null entries from the provider lookup are dropped before the list is wrapped and
                // stored.
                setContactProviderData(ContactProviderData(accountList = activeProviderList.filterNotNull()))
            }
        }
    }

}
