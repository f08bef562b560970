/*
 * Supplies the rename bottom sheet's cancel and save callbacks, built from the shared sheet state,
 * the visibility flags and the view model. Cancel only hides the sheet. Save checks the entered
 * name against the current folder list. It then either shows a toast or renames the folder and
 * hides the sheet, passing the settings-close callback along.
 */
package lv.inbox.v2.settings.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import lv.inbox.mailapp.R
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel

/** Renders the rename bottom sheet layout with its cancel and save callbacks. */
@OptIn(ExperimentalMaterial3Api::class)
internal class RenameSheetContent(
    private val coroutineScope: CoroutineScope,
    private val sheetState: SheetState,
    private val showRenameBottomSheet: MutableState<Boolean>,
    private val showDeleteBottomSheet: MutableState<Boolean>,
    private val folderViewModel: FolderViewModel,
    private val context: Context,
    private val selectedFolder: FolderModel,
    private val onSettingsCloseClick: () -> Unit
) {
    /**
     * Each composition builds fresh lambdas that capture the constructor values, so they act on
     * whatever sheet state and flags this instance holds.
     */
    @Composable
    operator fun invoke() {
        // onSave reads the folder list at click time.
        RenameBottomSheetLayout(
            onCancel = {
                hideFolderSheet(
                    coroutineScope,
                    sheetState,
                    showRenameBottomSheet,
                    showDeleteBottomSheet
                )
            },
            onSave = { newName ->
                val folderListState = folderViewModel.folderListState.value
                // Reject a name that another folder already uses
                val exists = folderListState.folderList.any { it.name == newName }
                if (exists) {
                    // A duplicate keeps the sheet open for another try. The check compares display
                    // names exactly and is case-sensitive. If the list contains the selected
                    // folder, entering its current name also lands here.
                    Toast.makeText(context, R.string.folder_name_exist, Toast.LENGTH_LONG).show()
                } else {
                    // The rename is keyed by fullname, while the duplicate check uses display
                    // names.
                    folderViewModel.renameFolder(selectedFolder.fullname, newName)
                    // Unlike cancel, this passes onSettingsCloseClick as onHidden, so only a
                    // successful save also leaves the settings screen.
                    hideFolderSheet(
                        coroutineScope = coroutineScope,
                        sheetState = sheetState,
                        showRenameBottomSheet = showRenameBottomSheet,
                        showDeleteBottomSheet = showDeleteBottomSheet,
                        onHidden = onSettingsCloseClick
                    )
                }
            }
        )
    }
}
