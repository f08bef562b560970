/*
 * Wraps a base comparator and only on its ties compares names lowercased in the default locale, so
 * "a.txt" sorts before "B.txt" regardless of case.
 */
package lv.inbox.v2.webdav.viewmodel

import lv.inbox.v2.webdav.data.WebDavItem

import java.util.Locale

class WebDavViewModelSortItemsThenByName<T>(
    private val comparator: Comparator<WebDavItem>
) : Comparator<WebDavItem> {
    override fun compare(o1: WebDavItem, o2: WebDavItem): Int {
        var result = comparator.compare(o1, o2)
        if (result == 0) {
            result = compareValues(
                o1.name.lowercase(Locale.getDefault()),
                o2.name.lowercase(Locale.getDefault())
            )
        }
        return result
    }
}
