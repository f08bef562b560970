/*
 * Back-press handler that, while enabled, takes the back event and closes the given navigation
 * drawer.
 */
package lv.inbox.v2.navigation

import androidx.activity.OnBackPressedCallback
import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BackPressCallback(
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
    enabled: Boolean,
) : OnBackPressedCallback(enabled) {

    override fun handleOnBackPressed() {
        // The callback itself cannot suspend, so the animated drawer close runs in a coroutine.
        coroutineScope.launch {
            closeDrawerOnBack(drawerState)
        }
    }
}
