/*
 * Copies a non-null current folder into the selected-folder snapshot state each time the folder or
 * the holder changes.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import lv.inbox.v2.folderlist.model.FolderModel

@Composable
internal fun rememberSelectedFolderSnapshotEffect(
    currentFolder: FolderModel?,
    selectedFolderSnapshotDelegate: MutableState<FolderModel?>
) {
    LaunchedEffect(currentFolder, selectedFolderSnapshotDelegate) {
        // A null folder leaves the earlier snapshot in place rather than clearing it.
        if (currentFolder != null) {
            selectedFolderSnapshotDelegate.value = currentFolder
        }
    }
}
