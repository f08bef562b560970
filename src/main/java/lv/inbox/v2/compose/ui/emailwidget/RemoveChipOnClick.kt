/*
 * Clicking a chip turns it back into editable text. The chip's index goes into focusedChipIndex,
 * its email is copied into the input, the chip is removed through onClickRemoveChip, and
 * suggestions are requested for that email.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.runtime.MutableState
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.compose.data.EmailType

/**
 * RemoveChipOnClick handles removing a chip when a user clicks on the chip itself.
 */
class RemoveChipOnClick(
    private val index: Int,
    private val contactChip: ContactChipData,
    private val onClickRemoveChip: (ContactChipData, EmailType) -> Unit,
    private val type: EmailType,
    private val onSuggestionListClick: (String) -> Unit,
    private val focusedChipIndex: MutableState<Int>,
    private val currentInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        focusedChipIndex.value = index
        // The input is set before the chip is removed, and the suggestion lookup below reads this
        // same value.
        currentInput.value = contactChip.contact.email
        onClickRemoveChip(
            contactChip,
            type,
        )
        onSuggestionListClick(currentInput.value)
    }
}
