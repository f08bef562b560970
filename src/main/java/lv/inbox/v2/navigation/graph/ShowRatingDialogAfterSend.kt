/*
 * When messageSent is true, resets the saved message_sent key and sets showRatingDialog to true.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class ShowRatingDialogAfterSend(
    private val navController: NavHostController,
    private val messageSent: State<Boolean>,
    private val showRatingDialog: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (messageSent.value) {
            // If there is no current entry or saved state handle, the reset is skipped but the
            // dialog is still shown.
            navController.currentBackStackEntry?.savedStateHandle?.set("message_sent", false)
            showRatingDialog.value = true
        }
    }
}
