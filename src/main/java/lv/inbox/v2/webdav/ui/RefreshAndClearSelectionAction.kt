/*
 * Empties the selection before calling onRefresh, so the refreshed list starts with nothing
 * selected.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.webdav.data.WebDavItem

internal class RefreshAndClearSelectionAction(
    private val onRefresh: () -> Unit,
    private val selectedFiles: MutableState<Set<WebDavItem>>
) : Function0<Unit> {
    override fun invoke() {
        this.selectedFiles.value = emptySet()
        onRefresh.invoke()
    }
}
