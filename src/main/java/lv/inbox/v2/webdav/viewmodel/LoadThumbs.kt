/*
 * Resolves a thumbnail for every item, directories included, concurrently and keys each result by
 * item path.
 */
package lv.inbox.v2.webdav.viewmodel

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import lv.inbox.v2.webdav.data.Thumb
import lv.inbox.v2.webdav.data.WebDavItem

/** Load thumbnails for all items in parallel. */
internal suspend fun loadThumbs(
    items: List<WebDavItem>,
    model: WebDavViewModel,
): Map<String, Thumb> =
    coroutineScope {
        // If any resolve throws, the scope cancels the rest and rethrows.
        items
            .map { item -> async { loadThumb(item, model) } }
            .awaitAll()
            .toMap()
    }
