/*
 * Click handler object that starts closing the drawer and then navigates to the feedback route.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.material3.DrawerState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Закрывает drawer и открывает экран обратной связи. */
internal class CloseDrawerAndNavigateToFeedback(
    private val scope: CoroutineScope,
    private val navController: NavController?,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        // close() suspends, so it runs in the scope, and the navigation below begins without
        // waiting for the drawer to finish closing.
        scope.launch { drawerState.close() }
        // A null controller means only the drawer closes.
        if (navController != null) navController.navigate("feedback_setting")
    }
}
