/*
 * Shares the selected items that are not directories and that state.localFiles marks as stored
 * locally, in one onShareFiles call, then clears the selection.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.viewmodel.BrowserState

internal class ShareSelectedAction(
    private val onShareFiles: (List<WebDavItem>) -> Unit,
    private val selectedFiles: MutableState<Set<WebDavItem>>,
    private val state: BrowserState,
) : () -> Unit {
    override fun invoke() {
        // Only files already stored locally can be shared
        val toShare = selectedFiles.value
            .filter { !it.isDirectory && state.localFiles[it.path] == true }
        // When nothing qualifies, no call is made, but the selection is still cleared.
        if (toShare.isNotEmpty()) {
            onShareFiles(toShare)
        }
        selectedFiles.value = emptySet()
    }
}
