/*
 * Sets selectedFile to a selected item, then shows the rename-file sheet.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

import lv.inbox.v2.webdav.data.WebDavItem

internal class ShowRenameFileAction(
    private val selectedFiles: MutableState<Set<WebDavItem>>,
    private val selectedFile: MutableState<WebDavItem?>,
    private val showRenameFileSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // first() throws on an empty selection; with several items, iteration order decides which
        // one is used.
        selectedFile.value = selectedFiles.value.first()
        showRenameFileSheet.value = true
    }
}
