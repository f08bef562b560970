/*
 * Maps a contact to its id, for use as an item key.
 */
package lv.inbox.v2.compose.ui.contact

import lv.inbox.v2.compose.data.ContactChipData

private object ContactListItemKey : (ContactChipData) -> Any {
    override fun invoke(contact: ContactChipData): Any = contact.id
}
