/*
 * Turns the typed text into a recipient chip when the keyboard action fires, but only if the
 * trimmed text passes isValidEmail. The chip is handed to onClickAddEmail with this field's
 * EmailType, and the shared input is cleared. Text that fails the check is left untouched.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import lv.inbox.mailapp.rest.model.Contact
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.compose.data.EmailType

/**
 * AddEmailOnDone adds a new chip from the input on a keyboard action.
 */
class AddEmailOnDone(
    private val onClickAddEmail: (ContactChipData, EmailType) -> Unit,
    private val type: EmailType,
    private val onSuggestionListClick: (String) -> Unit,
    private val currentInput: MutableState<String>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(it: KeyboardActionScope) {
        if (currentInput.value.trim().isValidEmail()) {
            onClickAddEmail(
                ContactChipData(
                    contact =
                        Contact(
                            currentInput.value.trim(),
                            currentInput.value.trim(),
                            "",
                        ),
                ),
                type,
            )
            currentInput.value = ""
            // Clearing comes first, so the suggestion callback always receives an empty string
            // here, not the added address.
            onSuggestionListClick(currentInput.value)
        }
    }
}
