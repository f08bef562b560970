/*
 * Runs the dismiss callback first, then suspends until the sheet's hide animation finishes.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.material3.SheetState

internal suspend fun hideBottomSheet(onDismiss: () -> Unit, bottomSheetState: SheetState) {
    onDismiss()
    bottomSheetState.hide()
}
