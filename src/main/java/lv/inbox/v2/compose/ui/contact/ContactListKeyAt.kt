/*
 * Turns a per-item key function into an index lookup that applies it to items[index]; an
 * out-of-range index throws.
 */
package lv.inbox.v2.compose.ui.contact

import lv.inbox.v2.compose.data.ContactChipData

private class ContactListKeyAt(
    private val key: (ContactChipData) -> Any,
    private val items: List<ContactChipData>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
