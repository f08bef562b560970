package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

/** Opens the folder delete bottom sheet. */
internal class ShowDeleteSheetAction(
    private val showDeleteBottomSheet: MutableState<Boolean>,
) : () -> Unit {
    /**
     * This only opens the sheet; closing it is up to other holders of this state.
     */
    override fun invoke() {
        showDeleteBottomSheet.value = true
    }
}
