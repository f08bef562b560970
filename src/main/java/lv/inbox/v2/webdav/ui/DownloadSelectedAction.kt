/*
 * Passes each selected item, directories included, to onDownload in the set's iteration order,
 * then clears the selection.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

import lv.inbox.v2.webdav.data.WebDavItem

internal class DownloadSelectedAction(
    private val selectedFiles: MutableState<Set<WebDavItem>>,
    private val onDownload: (WebDavItem) -> Unit,
) : () -> Unit {
    override fun invoke() {
        selectedFiles.value.forEach { onDownload(it) }
        selectedFiles.value = emptySet()
    }
}
