/*
 * Passes local folder loading straight to the given folder view model.
 */
package lv.inbox.v2.navigation

import lv.inbox.v2.folderlist.data.FolderViewModel

/** Loads local folders. */
private suspend fun refreshLocalFolders(folderViewModel: FolderViewModel) {
    folderViewModel.getLocalFolders()
}
