/*
 * Adapts a per-item content-type function into an index lookup over items; an out-of-range index
 * throws.
 */
package lv.inbox.v2.compose.ui.contact

import lv.inbox.v2.compose.data.ContactChipData

private class ContactListContentTypeAt(
    private val contentType: (ContactChipData) -> Any?,
    private val items: List<ContactChipData>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
