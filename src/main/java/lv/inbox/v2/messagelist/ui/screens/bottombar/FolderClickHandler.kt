/*
 * Handles a folder pick from the move-to sheet. It reports the folder to the caller synchronously
 * first. It then launches a coroutine on the given scope to dismiss and hide the sheet, since
 * hiding suspends while the sheet animates.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.folderlist.model.FolderModel

internal class FolderClickHandler(
    private val onFolderCLick: (FolderModel) -> Unit,
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val bottomSheetState: SheetState
) : (FolderModel) -> Unit {
    override fun invoke(it: FolderModel) {
        onFolderCLick(it)
        scope.launch {
            hideBottomSheet(onDismiss, bottomSheetState)
        }
    }
}
