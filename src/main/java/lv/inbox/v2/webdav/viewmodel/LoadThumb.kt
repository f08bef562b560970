package lv.inbox.v2.webdav.viewmodel

import lv.inbox.v2.webdav.data.Thumb
import lv.inbox.v2.webdav.data.WebDavItem

/** Fetch the thumbnail for a single file item. */
internal suspend fun loadThumb(item: WebDavItem, model: WebDavViewModel): Pair<String, Thumb> {
    // Keyed by path so callers can build a map.
    val thumb = model.thumbResolver.resolve(item)
    return item.path to thumb
}
