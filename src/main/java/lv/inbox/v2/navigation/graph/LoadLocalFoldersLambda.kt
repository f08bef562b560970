/*
 * Reads locally stored folders through the folder view model and times how long getLocalFolders
 * takes to return to this caller.
 */
package lv.inbox.v2.navigation.graph

import lv.inbox.v2.folderlist.data.FolderViewModel

class LoadLocalFoldersLambda(
    private val folderViewModel: FolderViewModel
) {
    operator fun invoke() {
        val startMillis = System.currentTimeMillis()
        folderViewModel.getLocalFolders()
        val elapsedMillis = System.currentTimeMillis() - startMillis
        "✅ getLocalFolders completed in ${elapsedMillis}ms"
    }
}
