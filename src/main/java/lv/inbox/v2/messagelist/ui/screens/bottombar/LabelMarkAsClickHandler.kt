/*
 * Handles a label picked in the sheet. The label callback runs at once on the caller's thread,
 * then a launched coroutine dismisses and hides the sheet.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.labels.data.UserLabel

@OptIn(ExperimentalMaterial3Api::class)
internal class LabelMarkAsClickHandler(
    private val onLabelMarkAsClick: (UserLabel) -> Unit,
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val markAsSheetState: SheetState
) : (UserLabel) -> Unit {
    override fun invoke(label: UserLabel) {
        onLabelMarkAsClick(label)
        // Launched only after onLabelMarkAsClick returns, so the hide animation never delays the
        // label callback.
        scope.launch { onDismiss(); markAsSheetState.hide() }
    }
}
