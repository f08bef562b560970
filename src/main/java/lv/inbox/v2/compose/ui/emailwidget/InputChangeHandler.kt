/*
 * Handles each edit of the recipient text. It opens the suggestion dropdown and stores the text.
 * When the last character is a space, semicolon or comma, everything before it is treated as a
 * finished address. A passing address becomes a chip and the input is cleared. A failing one keeps
 * the text without the separator and shows a centred toast. Suggestions are requested once the
 * stored input is at least three characters long.
 */
package lv.inbox.v2.compose.ui.emailwidget

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.rest.model.Contact
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.compose.data.EmailType

/**
 * InputChangeHandler handles changes to the input field value, allowing to create chips on space, semicolon or comma
 * separation.
 */
class InputChangeHandler(
    private val onClickAddEmail: (ContactChipData, EmailType) -> Unit,
    private val type: EmailType,
    private val context: Context,
    private val scope: CoroutineScope,
    private val expanded: MutableState<Boolean>,
    private val currentInput: MutableState<String>,
    private val onSuggestionListClick: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        expanded.value = true
        currentInput.value = newValue
        if (newValue.isNotEmpty() && (newValue.last().toString() in arrayOf(" ", ";", ","))) {
            // Forward e-mail to add to chips.
            if (newValue.dropLast(1).trim().isValidEmail()) {
                onClickAddEmail(
                    ContactChipData(
                        contact =
                            Contact(
                                null,
                                newValue.dropLast(1).trim(),
                                "",
                            ),
                    ),
                    type,
                )
                // Clear the input once the e-mail is added to chips.
                currentInput.value = ""
            } else {
                // The separator is removed so the user can keep editing, e.g. "ann;" becomes
                // "ann". The rest of the text is not trimmed.
                currentInput.value = newValue.dropLast(1)
                Toast.makeText(context, R.string.wrong_email, Toast.LENGTH_LONG).apply {
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
            }
        } else {
            currentInput.value = newValue
        }
        // This reads the value after the branches above, so a freshly added chip leaves an empty
        // input and requests nothing. "abc" qualifies and "ab" does not. The callback runs on the
        // IO dispatcher.
        if (currentInput.value.length >= 3) {
            scope.launch(Dispatchers.IO) {
                onSuggestionListClick(currentInput.value)
            }
        }
    }
}
