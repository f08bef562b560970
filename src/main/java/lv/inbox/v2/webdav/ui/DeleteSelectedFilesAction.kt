/*
 * Calls onDelete once for each item in the selection as read at call time, then empties the
 * selection; an empty selection triggers no deletes.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.webdav.data.WebDavItem

internal class DeleteSelectedFilesAction(
    private val selectedFiles: MutableState<Set<WebDavItem>>,
    private val onDelete: (item: WebDavItem) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        for (item in this.selectedFiles.value) {
            onDelete.invoke(item)
        }
        this.selectedFiles.value = emptySet()
    }
}
