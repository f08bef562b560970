/*
 * Maps each file item's path to whether storage holds an entry for it, running all lookups
 * concurrently.
 */
package lv.inbox.v2.webdav.viewmodel

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import lv.inbox.v2.webdav.data.WebDavItem

/** Build the local-file existence map. */
internal suspend fun checkLocalFiles(items: List<WebDavItem>, model: WebDavViewModel): Map<String, Boolean> =
    coroutineScope {
        // Directories get no key, and a duplicate path keeps the later result.
        items
            .filterNot { item -> item.isDirectory }
            .map { item -> async { checkLocalFile(model, item) } }
            .awaitAll()
            .toMap()
    }
