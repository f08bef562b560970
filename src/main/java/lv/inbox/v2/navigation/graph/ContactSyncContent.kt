/*
 * Composable wrapper that draws the contact sync screen and wires up its two callbacks. Accepting
 * runs ContactSyncAction with the held view models, scope and context. Cancelling does not undo
 * anything; it only sets the shared privacy-policy flag through ShowPolicySheetAction. The class
 * keeps no state beyond its constructor arguments.
 */
package lv.inbox.v2.navigation.graph

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import lv.inbox.v2.welcome.ui.ContactSyncScreenLayout

internal class ContactSyncContent(
    private val navController: NavHostController,
    private val permissionViewModel: PermissionViewModel,
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val authenticationViewModel: AuthenticationViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val showContactSyncPrivacyPolicyBottomSheet: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        // Remembered without keys, so one instance lasts while this call site stays composed.
        // ContactSyncAction below is not remembered and is rebuilt on every recomposition.
        val onShowPolicy = remember { ShowPolicySheetAction(showContactSyncPrivacyPolicyBottomSheet) }
        ContactSyncScreenLayout(
            navController,
            permissionViewModel,
            onContactSync = ContactSyncAction(
                welcomeScreenViewModel,
                authenticationViewModel,
                settingsViewModel,
                coroutineScope,
                context,
            ),
            onContactSyncCancel = onShowPolicy,
        )
    }

}
