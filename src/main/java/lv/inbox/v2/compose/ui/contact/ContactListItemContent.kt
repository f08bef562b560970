package lv.inbox.v2.compose.ui.contact

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lv.inbox.v2.compose.data.ContactChipData

private class ContactListItemContent(
    private val items: List<ContactChipData>,
    private val selectedContact: (ContactChipData) -> Unit
) {
    @Composable operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index comes from the lazy list and must be within items.
        val contact = items[index]
        // Keyed on selectedContact, so the handler is rebuilt only when the callback changes,
        // which keeps selectedContact stable.
        val itemSelectedContact = remember(selectedContact) { ContactListSelectHandler(selectedContact) }
        ContactListRow(
            contact = contact,
            selectedContact = itemSelectedContact
        )
    }
}
