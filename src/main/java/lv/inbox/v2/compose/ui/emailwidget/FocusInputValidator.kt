/*
 * Runs on every focus change, whether focus is gained or lost. Pending text that passes
 * isValidEmail after trimming becomes a chip for this field's EmailType, and the input is cleared.
 * Text that fails the check stays in the input.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import lv.inbox.mailapp.rest.model.Contact
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.compose.data.EmailType

/**
 * FocusInputValidator adds a valid pending e-mail as a chip on focus change and stores the focus state.
 */
class FocusInputValidator(
    private val onClickAddEmail: (ContactChipData, EmailType) -> Unit,
    private val type: EmailType,
    private val currentInput: MutableState<String>,
    private val isFocus: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        if (currentInput.value.isNotEmpty()) {
            if (currentInput.value.trim().isValidEmail()) {
                onClickAddEmail(
                    ContactChipData(
                        contact =
                            Contact(
                                null,
                                currentInput.value.trim(),
                                "",
                            ),
                    ),
                    type,
                )
                currentInput.value = ""
            }
        }
        // The focus flag is written after the chip step, whether or not a chip was added.
        isFocus.value = it.hasFocus
    }
}
