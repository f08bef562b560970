package lv.inbox.v2.folderlist.data

import lv.inbox.v2.folderlist.model.FolderModel

/**
 * Folder list changes made outside the folder screens (a push message, a sent mail), handed to
 * FolderViewModel through FolderUiBridge.
 */
sealed class FolderUiAction {
    data class ReplaceFolders(val items: List<FolderModel>) : FolderUiAction()
    object RecalculateRecents : FolderUiAction()
}
