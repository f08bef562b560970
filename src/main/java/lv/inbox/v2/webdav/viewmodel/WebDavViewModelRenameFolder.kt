package lv.inbox.v2.webdav.viewmodel

import lv.inbox.v2.webdav.data.WebDavItem

/** Renames a folder by moving it within its parent, then reloads the current folder listing. */
internal suspend fun WebDavViewModel.renameFolderAndReload(folder: WebDavItem, newName: String) {
    try {
        // The trailing slash is dropped first so the parent is found correctly: "/docs/old/"
        // renamed "new" targets "/docs/new/".
        val source = folder.path.trimEnd('/')
        val parent = source.substringBeforeLast('/') + "/"
        val target = parent + newName.trim() + "/"
        client.moveFile(folder.path, target, false)
        val current = _state.value.currentFolder
        loadFolderInternal(current, true)
    } catch (e: Exception) {
        emitError(e)
    }
}
