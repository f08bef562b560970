/*
 * Returns a remembered callback that purges the folder active when it is invoked, because the
 * State is read at call time.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import lv.inbox.v2.folderlist.data.FolderViewModel

@Composable
internal fun purgeFolderAction(
    folderViewModel: FolderViewModel,
    activeFolderName: State<String>
): () -> Unit = remember(folderViewModel, activeFolderName) {
    {
        folderViewModel.purgeFolder(activeFolderName.value)
    }
}
