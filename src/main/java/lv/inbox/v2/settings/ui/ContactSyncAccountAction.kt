/*
 * Forwards a chosen account, which may be null, to the account selection of the welcome view
 * model's contact provider data. The call runs in a coroutine launched in the given scope, so the
 * provider data is read when that coroutine runs and the caller never waits.
 */
package lv.inbox.v2.settings.ui

import android.accounts.Account

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

internal class ContactSyncAccountAction(
    private val coroutineScope: CoroutineScope,
    private val welcomeScreenViewModel: WelcomeScreenViewModel
) : (Account?) -> Unit {

    override fun invoke(account: Account?) {

        coroutineScope.launch {
            (welcomeScreenViewModel.contactProviderData.value)
                .accountSelection(
                    account,
                )
        }
    }

}
