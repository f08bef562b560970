/*
 * Factory that returns a new Boolean state, starting unpressed, on each call.
 */
package lv.inbox.v2.compose.ui.recording

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object InitialPressedState :
    () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(value = false)
}
