/*
 * Builds the log-out confirmation AlertDialog from three shared values: the showLogOutDialog flag,
 * the authentication view model and the accountSwitched flag. A back press or an outside tap
 * clears the flag through a remembered lambda. The cancel button clears it through
 * LogOutDialogCancelContent. ConfirmLogOutButton receives all three values.
 */
package lv.inbox.v2.navigation

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lv.inbox.v2.login.AuthenticationViewModel

// Log-out confirmation dialog
@Suppress("ktlint:standard:function-naming")
internal class LogOutDialogContent(
    private val showLogOutDialog: MutableState<Boolean>,
    private val authenticationViewModel: AuthenticationViewModel,
    private val accountSwitched: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on the state object, so the same dismiss lambda survives recomposition.
        val onDismiss = remember(showLogOutDialog) { { showLogOutDialog.value = false } }
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                ConfirmLogOutButton(
                    authenticationViewModel,
                    accountSwitched,
                    showLogOutDialog,
                )
            },
            dismissButton = { LogOutDialogCancelContent(showLogOutDialog)() },
            title = ComposableSingletons.LogOutDialog.title,
            text = ComposableSingletons.LogOutDialog.question,
        )
    }
}
