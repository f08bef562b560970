/*
 * Forwards each contact unchanged to the wrapped callback; ContactListItemContent remembers one
 * instance for each callback.
 */
package lv.inbox.v2.compose.ui.contact

import lv.inbox.v2.compose.data.ContactChipData

internal class ContactListSelectHandler(
    private val selectedContact: (ContactChipData) -> Unit
) : (ContactChipData) -> Unit {
    override fun invoke(contact: ContactChipData) { selectedContact(contact) }
}
