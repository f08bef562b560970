/*
 * Wraps sheet closing as a no-argument function value that click callbacks can call directly.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
internal class HideSheetAction(
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val markAsSheetState: SheetState
) : () -> Unit {
    override fun invoke() {
        // hide() is a suspend function, so it needs the launched coroutine; onDismiss runs first,
        // before hiding starts.
        scope.launch { onDismiss(); markAsSheetState.hide() }
    }
}
