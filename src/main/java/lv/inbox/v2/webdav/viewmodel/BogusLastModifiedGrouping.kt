package lv.inbox.v2.webdav.viewmodel

import lv.inbox.v2.webdav.data.WebDavItem

/**
 * [Grouping] over the item list that groups items by
 * [WebDavItem.lastModified].
 */
internal class BogusLastModifiedGrouping(
    private val source: Iterable<WebDavItem>,
) : Grouping<WebDavItem, Any?> {
    /**
     * Each grouping operation asks for a fresh iterator, so the source must be re-iterable.
     */
    override fun sourceIterator(): Iterator<WebDavItem> = source.iterator()
    /**
     * Items with equal lastModified values, including null, share one group.
     */
    override fun keyOf(element: WebDavItem): Any? = element.lastModified
}
