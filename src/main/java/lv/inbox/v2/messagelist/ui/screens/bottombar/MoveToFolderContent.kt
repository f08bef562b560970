/*
 * Wraps the click callback, scope, dismiss callback and sheet state into one FolderClickHandler
 * and passes it with the folder list to MoveToFolder. Calling that handler with a folder both
 * reports the folder and closes the sheet.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import lv.inbox.v2.folderlist.model.FolderModel

@Composable
internal fun MoveToFolderContent(
    folderList: List<FolderModel>,
    onFolderCLick: (FolderModel) -> Unit,
    scope: CoroutineScope,
    onDismiss: () -> Unit,
    bottomSheetState: SheetState
) {
    // A new handler object is built on every recomposition of this function.
    MoveToFolder(
        folderList,
        FolderClickHandler(onFolderCLick, scope, onDismiss, bottomSheetState)
    )
}
