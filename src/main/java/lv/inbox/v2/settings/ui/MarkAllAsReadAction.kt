package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

import lv.inbox.v2.folderlist.model.FolderModel

/** Marks every message in the selected folder as read. */
internal class MarkAllAsReadAction(
    private val onMarkAllAsReadClick: (String) -> Unit,
    private val selectedFolder: FolderModel,
    private val showConfirmationDialogMarkAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The callback gets the folder's fullname; the dialog closes after the call returns.
        onMarkAllAsReadClick(selectedFolder.fullname)
        showConfirmationDialogMarkAll.value = false
    }
}
