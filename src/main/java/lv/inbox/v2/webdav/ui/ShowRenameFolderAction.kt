/*
 * Sets selectedFolder to a selected item, then shows the rename-folder sheet.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

import lv.inbox.v2.webdav.data.WebDavItem

internal class ShowRenameFolderAction(
    private val selectedFiles: MutableState<Set<WebDavItem>>,
    private val selectedFolder: MutableState<WebDavItem?>,
    private val showRenameFolderSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // first() throws on an empty selection; with several items, iteration order decides which
        // one is used.
        selectedFolder.value = selectedFiles.value.first()
        showRenameFolderSheet.value = true
    }
}
