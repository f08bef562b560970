/*
 * Purges the selected folder through the view model by its fullname, then closes the purge dialog.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel

/** Purges the selected folder and hides the purge confirmation dialog. */
internal class PurgeFolderAction(
    private val folderViewModel: FolderViewModel,
    private val selectedFolder: FolderModel,
    private val showConfirmationDialogPurgeAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        folderViewModel.purgeFolder(selectedFolder.fullname)
        // Only reached once purgeFolder returns, so a throw leaves the dialog open.
        showConfirmationDialogPurgeAll.value = false
    }
}
