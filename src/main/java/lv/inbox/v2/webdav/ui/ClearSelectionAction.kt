/*
 * Empties the shared file selection by assigning a new empty set.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.webdav.data.WebDavItem

internal class ClearSelectionAction(private val selectedFiles: MutableState<Set<WebDavItem>>) : Function0<Unit> {
    override fun invoke() {
        this.selectedFiles.value = emptySet()
    }
}
