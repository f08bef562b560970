/*
 * Sorts WebDavItem values by lowercased filename, so "apple" precedes "Banana" although uppercase
 * letters normally order first.
 */
package lv.inbox.v2.webdav.ui

import kotlin.comparisons.compareValues
import lv.inbox.v2.webdav.data.WebDavItem

class FilenameOrder3<T>: Comparator<WebDavItem> {
    override fun compare(
        a: WebDavItem,
        b: WebDavItem
    ): Int {
        return compareValues (a.filename.lowercase(), b.filename.lowercase())
    }
}
