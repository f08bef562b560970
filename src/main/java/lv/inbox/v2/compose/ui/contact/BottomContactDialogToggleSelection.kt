/*
 * Toggles a contact in the shared selection list: it adds the contact if absent and removes it if
 * already chosen.
 */
package lv.inbox.v2.compose.ui.contact

import androidx.compose.runtime.snapshots.SnapshotStateList
import lv.inbox.v2.compose.data.ContactChipData

private class BottomContactDialogToggleSelection(
    private val selectedContactList: SnapshotStateList<ContactChipData>
) : (ContactChipData) -> Unit {
    override fun invoke(contact: ContactChipData) {
        // Matching is by email, so another instance with the same email counts as selected, and
        // only the first match is removed.
        val existing = selectedContactList.firstOrNull { it.contact.email == contact.contact.email }
        if (existing != null) {
            selectedContactList.remove(existing)
        } else {
            selectedContactList.add(contact)
        }
    }
}
