/*
 * Handles an Int choice from the sheet with the same order as the label handler: onMarkAsClick
 * receives the value synchronously, then a coroutine dismisses and hides the sheet.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
internal class MarkAsClickHandler(
    private val onMarkAsClick: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val markAsSheetState: SheetState
) : (Int) -> Unit {
    override fun invoke(type: Int) {
        onMarkAsClick(type)
        scope.launch { onDismiss(); markAsSheetState.hide() }
    }
}
