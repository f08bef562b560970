/*
 * Builds the themed delete-confirmation content for a folder sheet by handing
 * DeleteBottomSheetLayout two callbacks. The first deletes selectedFolder and then closes the
 * sheet, passing onSettingsCloseClick as onHidden. The second only closes the sheet. Visibility is
 * held in the caller's MutableState flags, which are passed on to hideFolderSheet.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel

@Composable
fun ColumnScope.DeleteSheetContent(
    themeMode: String,
    folderViewModel: FolderViewModel,
    selectedFolder: FolderModel,
    onSettingsCloseClick: () -> Unit,
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    showRenameBottomSheet: MutableState<Boolean>,
    showDeleteBottomSheet: MutableState<Boolean>
) {
    JetPackComposeTheme(themeMode) {
        DeleteBottomSheetLayout(
            {
                // The deletion is requested before hideFolderSheet is called. The folder is named
                // to the view model by its fullname string.
                folderViewModel.deleteFolder(selectedFolder.fullname)
                hideFolderSheet(
                    coroutineScope = coroutineScope,
                    sheetState = sheetState,
                    showRenameBottomSheet = showRenameBottomSheet,
                    showDeleteBottomSheet = showDeleteBottomSheet,
                    onHidden = onSettingsCloseClick
                )
            },
            {
                // No onHidden is given here, so on this path onSettingsCloseClick is not passed
                // on.
                hideFolderSheet(
                    coroutineScope = coroutineScope,
                    sheetState = sheetState,
                    showRenameBottomSheet = showRenameBottomSheet,
                    showDeleteBottomSheet = showDeleteBottomSheet
                )
            }
        )
    }
}
