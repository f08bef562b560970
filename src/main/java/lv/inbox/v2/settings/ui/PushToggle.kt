package lv.inbox.v2.settings.ui

import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel

internal class PushToggle(
    private val selectedFolder: FolderModel,
    private val folderViewModel: FolderViewModel
) : (Boolean) -> Unit {
    // The switch value is ignored; the folder's current push state decides the toggle.
    override fun invoke(enabled: Boolean) {
        // Reads pushEnabled from the FolderModel fixed at construction, then requests the opposite
        // state by fullname.
        val pushEnabled = selectedFolder.pushEnabled
        if (pushEnabled) {
            folderViewModel.turnOffNotificationToFolder(selectedFolder.fullname)
        } else if (!pushEnabled) {
            folderViewModel.turnOnNotificationToFolder(selectedFolder.fullname)
        }
    }
}
