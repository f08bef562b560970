/*
 * Wraps folder read-marking as function objects: one marks the selected folder and closes its
 * dialog, and the other forwards any folder id it is given.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import lv.inbox.v2.folderlist.model.FolderModel

/** Marks every message in the selected folder as read. */
internal class MarkAllAsReadAction(
    private val onMarkAllAsReadClick: (String) -> Unit,
    private val selectedFolder: FolderModel,
    private val showConfirmationDialogMarkAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The folder is identified by its fullname, not its display name.
        onMarkAllAsReadClick(selectedFolder.fullname)
        // Runs after the callback returns, so a throwing callback leaves the dialog shown.
        showConfirmationDialogMarkAll.value = false
    }
}

@Composable
internal fun rememberMarkAllAsReadAction(onMarkAllAsRead: (String) -> Unit): (String) -> Unit {
    // Keyed on the callback: a new lambda instance builds a new wrapper, while the same instance
    // reuses the wrapper across recompositions.
    return remember(onMarkAllAsRead) {
        MarkAllAsReadByIdAction(
            onMarkAllAsRead = onMarkAllAsRead
        )
    }
}

private class MarkAllAsReadByIdAction(
    private val onMarkAllAsRead: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(folderId: String) {
        onMarkAllAsRead.invoke(folderId)
    }
}
