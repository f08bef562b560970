/*
 * Sorts folders case-insensitively by filename, so "alpha" precedes "Beta" despite uppercase code
 * points sorting first.
 */
package lv.inbox.v2.webdav.ui

import lv.inbox.v2.webdav.data.WebDavItem

/**
 * Orders folders by their lowercase filename.
 */
class RootFolderComparator : Comparator<WebDavItem> {
    override fun compare(o1: WebDavItem, o2: WebDavItem): Int {
        return compareValues(o1.filename.lowercase(), o2.filename.lowercase())
    }
}
