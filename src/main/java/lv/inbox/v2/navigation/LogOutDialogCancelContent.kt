/*
 * Renders the log-out dialog's dismiss button as a composable function object; a tap only clears
 * the shared showLogOutDialog flag.
 */
package lv.inbox.v2.navigation

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

// Dismiss button of the log-out confirmation dialog
@Suppress("ktlint:standard:function-naming")
internal class LogOutDialogCancelContent(
    private val showLogOutDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The click lambda is remembered and keyed on the state object, so recompositions reuse it
        // unless a different MutableState is passed in.
        val onClick = remember(showLogOutDialog) { { showLogOutDialog.value = false } }
        TextButton(
            onClick = onClick,
            modifier = Modifier.testTag("logout_dialog_cancel"),
            content = ComposableSingletons.LogOutDialog.cancelLabel,
        )
    }
}
