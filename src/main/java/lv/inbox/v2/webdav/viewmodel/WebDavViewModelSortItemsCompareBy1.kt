/*
 * Puts directories before files, as false sorts before true; same-kind items compare equal.
 */
package lv.inbox.v2.webdav.viewmodel

import lv.inbox.v2.webdav.data.WebDavItem

class WebDavViewModelSortItemsCompareBy1<T> : Comparator<WebDavItem> {
    override fun compare(o1: WebDavItem, o2: WebDavItem): Int = compareValues(!o1.isDirectory, !o2.isDirectory)
}
