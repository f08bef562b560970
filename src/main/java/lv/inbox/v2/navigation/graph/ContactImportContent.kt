/*
 * Shows the contact-import screen by passing the view models, the navigation controller and the
 * account callback into ContactImportScreenLayout. Whether the account is Mail Plus is worked out
 * from the authenticated account and the system AccountManager. When the screen closes, a Mail
 * Plus account gets the current folder list stored through setFolderList. A non-empty contact
 * selection starts a contact sync in the background. Any other account goes to the home list with
 * the back stack cleared.
 */
package lv.inbox.v2.navigation.graph

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.navigation.setFolderList
import lv.inbox.v2.navigation.startContactSync
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import lv.inbox.v2.welcome.ui.ContactImportScreenLayout

/**
 * Holds only the dependencies given by the caller and keeps no state of its own.
 */
class ContactImportContent(
    private val navController: NavHostController,
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val authenticationViewModel: AuthenticationViewModel,
    private val context: Context,
    private val onContactSelect: (Account?) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val folderViewModel: FolderViewModel
) {
    @Composable
    operator fun invoke() {
        // The account is force-unwrapped here and in the close handler, so this must run only
        // after authentication has set it.
        ContactImportScreenLayout(
            controller = navController,
            welcomeScreenViewModel = welcomeScreenViewModel,
            isMailPlus = welcomeScreenViewModel.isMailPlus(
                authenticationViewModel.account!!,
                AccountManager.get(context)
            ),
            onAccountSelected = onContactSelect,
            onContactImportClose = {
                if (welcomeScreenViewModel.isMailPlus(
                        authenticationViewModel.account!!,
                        AccountManager.get(context)
                    )
                ) {
                    coroutineScope.launch {
                        // Only the folder list present when this coroutine starts is passed on;
                        // folders loaded later are not.
                        val folderListState = folderViewModel.folderListState.value
                        setFolderList(folderListState.folderList, welcomeScreenViewModel)
                    }
                }
                if (welcomeScreenViewModel.selectedContactsList.value.isNotEmpty()) {
                    // The new IO scope is not tied to coroutineScope, so the sync keeps running if
                    // that scope is cancelled.
                    CoroutineScope(Dispatchers.IO).launch {
                        startContactSync(
                            context,
                            welcomeScreenViewModel,
                            welcomeScreenViewModel.currentAccount!!
                        )
                    }
                }
                // Mail Plus accounts stay on the welcome flow; others go straight to the home list
                if (!welcomeScreenViewModel.isMailPlus(
                        authenticationViewModel.account!!,
                        AccountManager.get(context)
                    )
                ) {
                    // Navigation starts right after both coroutines launch and does not wait for
                    // them.
                    navController.navigate(Screen.HomeListScreen.route) {
                        // Clearing up to and including id 0 empties the back stack, so Back cannot
                        // return to this screen.
                        popUpTo(0) { inclusive = true }
                    }
                }
            }
        )
    }
}
