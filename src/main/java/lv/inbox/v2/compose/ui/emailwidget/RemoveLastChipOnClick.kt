/*
 * Runs the same steps in the same order as RemoveChipOnClick. It records the index in
 * focusedChipIndex, copies the chip's email into the input, removes the chip via
 * onClickRemoveChip, then requests suggestions for that email.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.runtime.MutableState
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.compose.data.EmailType

/**
 * RemoveLastChipOnClick removes a chip and moves its e-mail back into the input field.
 */
class RemoveLastChipOnClick(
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
        // The address is placed in the input before removal, so it stays visible as editable text
        // once the chip is gone.
        currentInput.value = contactChip.contact.email
        onClickRemoveChip(
            contactChip,
            type,
        )
        onSuggestionListClick(currentInput.value)
    }
}
