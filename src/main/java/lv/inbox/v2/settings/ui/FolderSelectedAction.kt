/*
 * Builds a remembered handler for picking a folder: it records the folder's fullname and the whole
 * FolderModel in two state holders, then calls navigate with the route state and "folder_setting".
 * The state holders are supplied by the caller, so other composables reading them see the picked
 * folder.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lv.inbox.v2.folderlist.model.FolderModel

@Composable
internal fun rememberFolderSelectedAction(
    selectedFolderNameDelegate: MutableState<String>,
    selectedFolderSnapshotDelegate: MutableState<FolderModel?>,
    currentRouteDelegate: MutableState<String>
): (FolderModel) -> Unit {
    // The keys are the three state holders, so passing a new holder yields a new handler bound to
    // it.
    return remember(
        selectedFolderNameDelegate,
        selectedFolderSnapshotDelegate,
        currentRouteDelegate
    ) {
        FolderSelectedAction(
            selectedFolderNameDelegate = selectedFolderNameDelegate,
            selectedFolderSnapshotDelegate = selectedFolderSnapshotDelegate,
            currentRouteDelegate = currentRouteDelegate
        )
    }
}

private class FolderSelectedAction(
    private val selectedFolderNameDelegate: MutableState<String>,
    private val selectedFolderSnapshotDelegate: MutableState<FolderModel?>,
    private val currentRouteDelegate: MutableState<String>
) : (FolderModel) -> Unit {
    override fun invoke(selectedFolder: FolderModel) {
        // Both state writes happen before navigate is called, so the name and the snapshot
        // describe the same folder by then.
        selectedFolderNameDelegate.value = selectedFolder.fullname
        selectedFolderSnapshotDelegate.value = selectedFolder
        navigate(
            currentRouteDelegate,
            "folder_setting"
        )
    }
}
