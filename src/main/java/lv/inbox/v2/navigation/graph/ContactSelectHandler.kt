/*
 * Turns a contact-provider account choice into an (Account?) -> Unit callback.
 */
package lv.inbox.v2.navigation.graph

import android.accounts.Account
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

class ContactSelectHandler(
    private val coroutineScope: CoroutineScope,
    private val welcomeScreenViewModel: WelcomeScreenViewModel
) : (Account?) -> Unit {
    override fun invoke(account: Account?) {
        coroutineScope.launch {
            // Each call reads the latest provider data in its own coroutine; a null account is
            // passed on as is.
            val contactProviderData = welcomeScreenViewModel.contactProviderData.value
            contactProviderData.accountSelection(account)
        }
    }
}
