/*
 * A contact action that ignores its argument and returns Unit.
 */
package lv.inbox.v2.compose.ui.contact

import lv.inbox.v2.compose.data.ContactChipData

private object ContactListRowPreviewAction : (ContactChipData) -> Unit {
    override fun invoke(contact: ContactChipData) = Unit
}
