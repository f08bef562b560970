/*
 * Only ever sets the shared bottom-sheet flag to true; it never resets it.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

internal class ShowBottomSheetAction(private val showBottomSheet: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        this.showBottomSheet.value = true
    }
}
