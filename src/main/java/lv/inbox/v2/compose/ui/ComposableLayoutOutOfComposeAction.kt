/*
 * Closes the back-press dialog, hides the keyboard and tells the view model the user left compose,
 * then navigates back to the previous screen.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavController
import lv.inbox.v2.compose.data.ComposeViewModel

/**
 * Actions for exiting compose view.
 */
internal class ComposableLayoutOutOfComposeAction(
    private val keyboard: SoftwareKeyboardController?,
    private val composeViewModel: ComposeViewModel,
    private val navController: NavController,
    private val onBackPressDialogShow: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onBackPressDialogShow.value = false
        keyboard?.hide()
        composeViewModel.setIsOutOfComposeView(true)
        // This is written before the pop so that it lands on the screen being returned to.
        navController.previousBackStackEntry?.savedStateHandle?.set("returned_from_compose", true)
        navController.popBackStack()
    }
}
