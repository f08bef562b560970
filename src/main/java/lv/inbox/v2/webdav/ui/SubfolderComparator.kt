/*
 * Sorts subfolders by lowercased filename, so "apple" and "Apple" compare equal and "b" follows
 * both.
 */
package lv.inbox.v2.webdav.ui

import lv.inbox.v2.webdav.data.WebDavItem

/**
 * Orders subfolders by their lowercase filename.
 */
class SubfolderComparator : Comparator<WebDavItem> {
    override fun compare(o1: WebDavItem, o2: WebDavItem): Int {
        return compareValues(o1.filename.lowercase(), o2.filename.lowercase())
    }
}
