package lv.inbox.v2.webdav.viewmodel

import lv.inbox.v2.webdav.data.WebDavItem

/** Check a single file against the storage. */
internal suspend fun checkLocalFile(model: WebDavViewModel, item: WebDavItem): Pair<String, Boolean> {
    // True only when storage returns a non-null entry for this path.
    val local = model.storage.get(item.path)
    return item.path to (local != null)
}
