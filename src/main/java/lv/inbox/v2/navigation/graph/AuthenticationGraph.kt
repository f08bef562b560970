/*
 * Registers the authentication destination in a navigation graph and wires the login screen's
 * outcomes to navigation. The destination reads an optional shouldAutoLogin flag from its route
 * and themes the screen with themeMode. On success it clears the back stack, goes to the envelope
 * list and starts an initial load of a chosen folder; otherwise it goes to the welcome screen.
 * Both paths first switch the active folder to INBOX and clear the flag when a new account is
 * being added.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.collectAsState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.login.LoginActivityScreen
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.userdata.data.UserDataViewModel

fun NavGraphBuilder.addAuthenticationGraph(
    navController: NavHostController, authenticationViewModel: AuthenticationViewModel,
    envelopeViewModel: EnvelopeListViewModel, folderViewModel: FolderViewModel,
    userDataViewModel: UserDataViewModel,
    labelsViewModel: LabelsViewModel,
    themeMode: String,
) {

    // shouldAutoLogin is a query parameter, so the plain route also matches and falls back to the
    // default of true.
    composable(
        route = "${Screen.AuthenticationScreen.route}?shouldAutoLogin={shouldAutoLogin}",
        arguments = listOf(navArgument("shouldAutoLogin") {
            type = NavType.BoolType; defaultValue = true
        })
    ) { backStackEntry ->

        val shouldAutoLogin = backStackEntry.arguments?.getBoolean("shouldAutoLogin") ?: true

        // This is the value at composition time; the callbacks below capture this snapshot, not
        // later updates from setActiveFolder.
        val activeFolder = folderViewModel.activeFolder.collectAsState().value
        // Shared by both exits so the add-account flag is consumed exactly once, whichever screen
        // follows.
        val resetFolderIfAddingAccount: () -> Unit = {
            if (authenticationViewModel.addNewAccount.value) {
                folderViewModel.setActiveFolder("INBOX")
                authenticationViewModel.addNewAccount.value = false
            }
        }

        JetPackComposeTheme(themeMode) {
            val authenticationState = authenticationViewModel.state.value

            // In onNavigationToEnvelopeList, targetFolder is chosen before
            // resetFolderIfAddingAccount clears addNewAccount; swapping them would load the stale
            // activeFolder instead of INBOX for a new account.
            LoginActivityScreen(
                authenticationViewModel, authenticationState,
                onAuthenticationEvents = authenticationViewModel::onAuthenticationEvents,
                shouldAutoLogin = shouldAutoLogin,
                onNavigationToEnvelopeList = {
                    val targetFolder =
                        if (authenticationViewModel.addNewAccount.value) "INBOX" else activeFolder
                    resetFolderIfAddingAccount()

                    navController.navigate(Screen.HomeListScreen.route) {
                        // Remove all previous entries in the BackStack
                        popUpTo(0) { inclusive = true }

                        // The load runs in a new IO scope that is not tied to this composable, so
                        // leaving the screen does not cancel it.
                        CoroutineScope(Dispatchers.IO).launch {
                            launch { envelopeViewModel.initialLoadData(targetFolder) }
                        }
                    }
                },
                onNavigationToWelcome = {
                    resetFolderIfAddingAccount()

                    navController.navigate(Screen.WelcomeScreen.route) {
                        // Remove all previous entries in the BackStack
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }
    }
}
