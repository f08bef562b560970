/*
 * Confirms the dialog as a no-argument function object: it reports the selection, then dismisses
 * the dialog.
 */
package lv.inbox.v2.compose.ui.contact

import androidx.compose.runtime.snapshots.SnapshotStateList
import lv.inbox.v2.compose.data.ContactChipData

private class BottomContactDialogAddContacts(
    private val onAddContacts: (List<ContactChipData>) -> Unit,
    private val selectedContactList: SnapshotStateList<ContactChipData>,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The selection is reported before onDismiss runs, and the state list object itself is
        // handed over.
        onAddContacts(selectedContactList)
        onDismiss()
    }
}
