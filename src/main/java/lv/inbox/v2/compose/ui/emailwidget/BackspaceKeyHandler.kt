/*
 * Handles key events and returns true when it consumes one, so later handlers skip it, or false to
 * let it pass on.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import lv.inbox.v2.compose.data.EmailType

/**
 * BackspaceKeyHandler handles key events. Removes a chip on backspace when the input is empty and forwards the back key.
 */
class BackspaceKeyHandler(
    private val onRemoveChip: (EmailType) -> Unit,
    private val type: EmailType,
    private val onBackClick: () -> Unit,
    private val currentInput: MutableState<String>,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(it: KeyEvent): Boolean {
        // Backspace removes a chip of this field's EmailType only on key down and only when the
        // input is already empty. If any text is present, the key falls through and deletes
        // characters normally.
        return if (it.key == Key.Backspace && it.type == KeyEventType.KeyDown && currentInput.value.isEmpty()) {
            onRemoveChip(type)
            true
        } else if (it.key == Key.Back) {
            // Back is consumed on both key down and key up, but onBackClick runs only on key down,
            // so one press triggers one call.
            if (it.type == KeyEventType.KeyDown) onBackClick()
            true
        } else {
            false
        }
    }
}
