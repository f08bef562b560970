/*
 * Renames a file by moving it within its parent folder, then reloads the current folder; errors go
 * to emitError.
 */
package lv.inbox.v2.webdav.viewmodel

import lv.inbox.v2.webdav.data.WebDavItem

internal suspend fun WebDavViewModel.renameFileAndReload(file: WebDavItem, newName: String) {
    try {
        val source = file.path
        // For "/docs/a.txt" and " b.txt " the target becomes "/docs/b.txt".
        val parent = source.substringBeforeLast('/') + "/"
        val target = parent + newName.trim()
        client.moveFile(source, target, false)
        val folder = _state.value.currentFolder
        loadFolderInternal(folder, true)
    } catch (e: Exception) {
        emitError(e)
    }
}
