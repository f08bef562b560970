/*
 * Composable confirm button for the log-out dialog whose click runs ConfirmLogOut with the
 * caller's view model and flags.
 */
package lv.inbox.v2.navigation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import lv.inbox.mailapp.R

import lv.inbox.v2.login.AuthenticationViewModel

@Composable
internal fun ConfirmLogOutButton(
    authenticationViewModel: AuthenticationViewModel,
    accountSwitched: MutableState<Boolean>,
    showLogOutDialog: MutableState<Boolean>,
) {
    // The callback object holds only references, so each instance built on recomposition writes
    // the same caller-owned states; the test tag lets UI tests find the button.
    TextButton(
        onClick = ConfirmLogOut(
            authenticationViewModel = authenticationViewModel,
            accountSwitched = accountSwitched,
            showLogOutDialog = showLogOutDialog,
        ),
        modifier = Modifier.testTag("logout_dialog_confirm"),
        content = { Text(text = stringResource(id = R.string.logout)) },
    )
}
