/*
 * Confirm callback for folder renames that works like the file version but compares against
 * folder.name rather than filename.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.webdav.data.WebDavItem

internal class RenameFolderConfirmAction(
    private val folder: WebDavItem, private val onConfirm: (String) -> Unit,
    private val newName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Blank or unchanged input makes the press a no-op, and no error is reported.
        if (newName.value.isNotBlank() && newName.value != folder.name) {
            onConfirm(newName.value)
        }
    }
}
