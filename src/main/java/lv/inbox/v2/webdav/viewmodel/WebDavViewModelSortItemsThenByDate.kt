/*
 * Wraps a base comparator and only on its ties compares each item's effectiveDate from the view
 * model, passing the same fallback Instant for both, in ascending order.
 */
package lv.inbox.v2.webdav.viewmodel

import kotlinx.datetime.Instant

import lv.inbox.v2.webdav.data.WebDavItem

class WebDavViewModelSortItemsThenByDate<T>(
    private val comparator: Comparator<WebDavItem>,
    private val model: WebDavViewModel,
    private val bogus: Instant
) : Comparator<WebDavItem> {
    override fun compare(o1: WebDavItem, o2: WebDavItem): Int {
        var result = comparator.compare(o1, o2)
        if (result == 0) {
            result = compareValues(model.effectiveDate(o1, bogus), model.effectiveDate(o2, bogus))
        }
        return result
    }
}
