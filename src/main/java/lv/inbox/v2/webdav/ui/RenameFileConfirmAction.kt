/*
 * Confirm callback for file renames that reads newName when invoked and calls onConfirm only for a
 * non-blank value that differs from file.filename.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.webdav.data.WebDavItem

internal class RenameFileConfirmAction(
    private val file: WebDavItem, private val onConfirm: (String) -> Unit,
    private val newName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Keeping the same name, e.g. "a.txt" to "a.txt", sends nothing.
        if (newName.value.isNotBlank() && newName.value != file.filename) {
            onConfirm(newName.value)
        }
    }
}
