package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

/** Hides the folder rename bottom sheet. */
internal class HideRenameSheetAction(
    private val showRenameBottomSheet: MutableState<Boolean>,
) : () -> Unit {
    /**
     * This only closes the rename sheet; any other open sheet or dialog stays as it is.
     */
    override fun invoke() {
        showRenameBottomSheet.value = false
    }
}
