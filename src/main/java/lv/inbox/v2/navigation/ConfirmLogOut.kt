/*
 * Callback for confirming log-out: it sends the log-out event to the authentication view model,
 * then marks the account as switched and closes the dialog.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

import lv.inbox.v2.login.AuthenticationEvents
import lv.inbox.v2.login.AuthenticationViewModel

internal class ConfirmLogOut(
    private val authenticationViewModel: AuthenticationViewModel,
    private val accountSwitched: MutableState<Boolean>,
    private val showLogOutDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Log-out passes empty urlFromLogin and cookies values.
        authenticationViewModel.onAuthenticationEvents(
            urlFromLogin = "",
            event = AuthenticationEvents.OnLogOut,
            cookies = ""
        )
        // Both flags are state owned by the caller; this callback only writes them, after the
        // log-out event has been sent.
        setAccountSwitched(accountSwitched, true)
        setShowLogOutDialog(showLogOutDialog, false)
    }
}
