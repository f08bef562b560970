/*
 * Closes or leaves exactly one thing per press. The first true branch runs and nothing after it is
 * checked, so a press with both a rename sheet and a selection open closes only the sheet. It
 * writes straight into the caller's MutableState holders, so Compose recomposes with the change.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.viewmodel.BrowserState

// Back press closes the topmost open element first, then leaves the folder or the screen.
internal suspend fun browserScreenContentBackHandler(
    drawerState: DrawerState, state: BrowserState, onDismissCreateFolder: () -> Unit,
    isRootFolder: Boolean, onBack: () -> Unit, handleNavigateBack: () -> Unit,
    showRenameFolderSheet: MutableState<Boolean>, selectedFolder: MutableState<WebDavItem?>,
    showRenameFileSheet: MutableState<Boolean>, selectedFile: MutableState<WebDavItem?>,
    selectedFiles: MutableState<Set<WebDavItem>>,
    showBottomSheet: MutableState<Boolean>, showSortBottomSheet: MutableState<Boolean>,
    showFolderSelectionSheet: MutableState<Boolean>
) {
    // The drawer comes first, and close() suspends until it finishes, which is why this function
    // must be suspend.
    if (drawerState.isOpen) {
        drawerState.close()
    } else {
        if (showRenameFolderSheet.value) {
            showRenameFolderSheet.value = false
            // The rename target is reset together with its sheet, so neither is left set without
            // the other.
            selectedFolder.value = null
        } else if (showRenameFileSheet.value) {
            showRenameFileSheet.value = false
            selectedFile.value = null
        } else if (selectedFiles.value.isNotEmpty()) {
            // Clearing a non-empty selection uses up the whole press, so the folder stays open.
            selectedFiles.value = emptySet()
        } else if (showBottomSheet.value) {
            showBottomSheet.value = false
        } else if (showSortBottomSheet.value) {
            showSortBottomSheet.value = false
        } else if (showFolderSelectionSheet.value) {
            showFolderSelectionSheet.value = false
        } else if (state.showCreateFolderDialog) {
            onDismissCreateFolder()
        } else if (isRootFolder) {
            onBack()
        } else {
            handleNavigateBack()
        }
    }
}
