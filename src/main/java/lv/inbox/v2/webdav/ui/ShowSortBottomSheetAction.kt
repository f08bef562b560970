/*
 * Only ever sets the shared sort-sheet flag to true; it never resets it.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

internal class ShowSortBottomSheetAction(private val showSortBottomSheet: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        this.showSortBottomSheet.value = true
    }
}
