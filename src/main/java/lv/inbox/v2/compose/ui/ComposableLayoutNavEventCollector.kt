/*
 * Reacts to navigation events from the view model. Only a Back event leaves the compose screen;
 * all other events are ignored.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.compose.data.ComposeViewModel

internal class ComposableLayoutNavEventCollector(
    private val navController: NavController,
    private val keyboard: SoftwareKeyboardController?
) : FlowCollector<ComposeViewModel.NavEvent> {
    override suspend fun emit(value: ComposeViewModel.NavEvent) {
        if (value !is ComposeViewModel.NavEvent.Back) return
        // This is set before popping, because after the pop the previous entry would no longer be
        // the screen being returned to.
        navController.previousBackStackEntry?.savedStateHandle?.set("returned_from_compose", true)
        navController.popBackStack()
        keyboard?.hide()
    }
}
