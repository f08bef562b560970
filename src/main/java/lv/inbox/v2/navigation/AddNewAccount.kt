/*
 * Callback that starts adding another account by flagging the authentication view model, closing
 * the profile bottom sheet and opening the login screen.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import lv.inbox.v2.login.AuthenticationViewModel

internal class AddNewAccount(
    private val authenticationViewModel: AuthenticationViewModel,
    private val navController: NavHostController,
    private val showProfileBottomSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        authenticationViewModel.addNewAccount.value = true
        setShowProfileBottomSheet(showProfileBottomSheet, false)
        // The query parameter turns off automatic login for this visit.
        navController.navigate(
            Screen.AuthenticationScreen.route + "?shouldAutoLogin=false"
        )
    }
}
