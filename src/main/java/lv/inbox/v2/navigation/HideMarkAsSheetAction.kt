package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

/** Closes the "mark as" bottom sheet. */
private class HideMarkAsSheetAction(
    private val markAsSheetStateShow: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only this visibility flag is reset. The selection is left as it is.
        markAsSheetStateShow.value = false
    }
}
