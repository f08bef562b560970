package lv.inbox.v2.navigation.graph

import lv.inbox.v2.folderlist.data.FolderViewModel

class LoadLocalFoldersLambda(
    private val folderViewModel: FolderViewModel
) {
    operator fun invoke() {
        // Elapsed wall-clock milliseconds of the getLocalFolders call, taken with
        // currentTimeMillis.
        val startTime10 = System.currentTimeMillis()
        folderViewModel.getLocalFolders()
        val time10 = System.currentTimeMillis() - startTime10
        "✅ getLocalFolders completed in ${time10}ms"
    }
}
