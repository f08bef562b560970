/*
 * Supplies the body of a modal bottom sheet as a composable taking ColumnScope, and passes two
 * callbacks to ContactSyncPrivacyPolicyBottomSheetLayout. Accepting contact sync sets the
 * signed-in account on the welcome view model, starts sync, saves the status, loads the active
 * contact providers in a coroutine, hides the sheet and opens the contact import screen. Closing
 * hides the sheet, then either fills the folder list and opens notifications for a Mail Plus
 * account, or goes to the home list with a cleared back stack. Both callbacks need a non-null
 * account, and checkNotNull throws if it is missing.
 */
package lv.inbox.v2.navigation.graph

import android.accounts.AccountManager
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.navigation.setFolderList
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.welcome.data.ContactProviderData
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import lv.inbox.v2.welcome.ui.ContactSyncPrivacyPolicyBottomSheetLayout

internal class ContactSyncBottomSheetContent(
    private val navController: NavHostController,
    private val permissionViewModel: PermissionViewModel,
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val authenticationViewModel: AuthenticationViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val showContactSyncPrivacyPolicyBottomSheet: MutableState<Boolean>,
    private val folderViewModel: FolderViewModel,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(modalBottomSheetScope: ColumnScope) {
        ContactSyncPrivacyPolicyBottomSheetLayout(
            navHostController = navController,
            onContactSync = {
                welcomeScreenViewModel.setAccount(checkNotNull(authenticationViewModel.account))
                welcomeScreenViewModel.contactSync()
                settingsViewModel.saveContactSyncStatus(true)
                coroutineScope.launch {
                    // launch returns at once, so the provider data may be set only after the sheet
                    // is hidden and navigation has begun; null provider entries are dropped before
                    // storing.
                    welcomeScreenViewModel.setContactProviderData(
                        ContactProviderData(
                            accountList = welcomeScreenViewModel.returnActiveContactProviders(
                                localContext = context,
                            ).filterNotNull(),
                        ),
                    )
                }
                /*
                 * Hide the contact-sync privacy-policy bottom sheet.
                 */
                showContactSyncPrivacyPolicyBottomSheet.value = false
                navController.navigate(Screen.ContactImportScreen.route)
            },
            permissionViewModel = permissionViewModel,
            onCloseWelcomeScreens = {
                /*
                 * Hide bottom sheet.
                 */
                showContactSyncPrivacyPolicyBottomSheet.value = false
                if (welcomeScreenViewModel.isMailPlus(
                        account = checkNotNull(authenticationViewModel.account),
                        accountManager = AccountManager.get(context),
                    )
                ) {
                    // The folder list is taken from the state value when the coroutine runs and is
                    // filled in the background.
                    coroutineScope.launch {
                        /*
                         * Fill and save Folder List with data.
                         */
                        setFolderList(
                            folderViewModel.folderListState.value.folderList,
                            welcomeScreenViewModel,
                        )
                    }
                    // Navigation does not wait for the folder list coroutine to finish.
                    navController.navigate(Screen.NotificationsScreen.route)
                } else {
                    navController.navigate(Screen.HomeListScreen.route) {
                        // popUpTo(0) with inclusive pops the whole back stack, so Back from the
                        // home list does not return to the welcome or sheet screens.
                        popUpTo(0) { inclusive = true }
                    }
                }
            },
        )
    }
}
