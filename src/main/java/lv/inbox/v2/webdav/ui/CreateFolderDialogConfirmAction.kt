/*
 * Confirm callback that reads the shared folderName state when invoked and passes it to onConfirm
 * only if it is not blank.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

internal class CreateFolderDialogConfirmAction(
    private val onConfirm: (String) -> Unit, private val folderName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Whitespace-only input such as "  " is dropped silently.
        if (folderName.value.isNotBlank()) {
            onConfirm(folderName.value)
        }
    }
}
