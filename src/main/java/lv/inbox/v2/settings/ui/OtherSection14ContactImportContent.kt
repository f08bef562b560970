/*
 * Shows the contact import sheet from settings and wires up its callbacks. The current account
 * from settingsViewModel decides isMailPlus, and account picks go to ContactSyncAccountAction. On
 * close, the shared sheet state is animated down before showContactImport is cleared, which
 * removes the sheet.
 */
package lv.inbox.v2.settings.ui

import android.accounts.AccountManager
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import lv.inbox.v2.welcome.ui.ContactImportBottomSheet

class OtherSection14ContactImportContent(
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val coroutineScope: CoroutineScope,
    private val contactImportSheetState: SheetState,
    private val showContactImport: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // settingsViewModel.getAccount() must be set before this runs; the !! throws otherwise. The
        // sheet itself is given no account.
        ContactImportBottomSheet(
            navHostController = null,
            welcomeScreenViewModel = welcomeScreenViewModel,
            isMailPlus = welcomeScreenViewModel.isMailPlus(settingsViewModel.getAccount()!!, AccountManager.get(LocalContext.current)),
            onAccountSelected = ContactSyncAccountAction(
                coroutineScope,
                welcomeScreenViewModel
            ),
            onContactImportClose = {
                // Hide the sheet first, then drop it from composition
                coroutineScope.launch {
                    contactImportSheetState.hide()
                }.invokeOnCompletion {
                    // invokeOnCompletion also runs when the hide coroutine is cancelled, so the
                    // flag is cleared either way.
                    showContactImport.value = false
                }
            }
        )
    }
}
