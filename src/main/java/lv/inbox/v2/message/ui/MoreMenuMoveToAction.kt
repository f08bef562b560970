/*
 * Swaps the more menu for the move-to sheet: the menu flag goes false, then the sheet flag goes
 * true.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

class MoreMenuMoveToAction(
    private val showMoreMenu: MutableState<Boolean>,
    private val showMoveToSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMoreMenu.value = false
        showMoveToSheet.value = true
    }
}
