/*
 * Prepares the welcome view model for the calendar check. It sets the account and content resolver
 * first, then asks whether a calendar exists on the server.
 */
package lv.inbox.v2.navigation.graph

import android.content.Context
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

class SetupAccountAndCalendarLambda(
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val authenticationViewModel: AuthenticationViewModel,
    private val context: Context
) {
    operator fun invoke() {
        // The `!!` throws when no account is signed in, so none of the later calls run.
        welcomeScreenViewModel.setAccount(authenticationViewModel.account!!)
        welcomeScreenViewModel.setContentResolver(context.contentResolver)
        welcomeScreenViewModel.isCalendarExistOnServerSide(context)
    }
}
