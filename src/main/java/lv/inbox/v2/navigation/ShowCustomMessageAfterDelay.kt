/*
 * Provides a suspend action, remembered per MutableState, that sets a shared flag to true one
 * second after it is called.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

@Composable
fun rememberShowCustomMessageAfterDelay(showCustomMessage: MutableState<Boolean>): ShowCustomMessageAfterDelay {
    return remember(showCustomMessage) {
        ShowCustomMessageAfterDelay(showCustomMessage)
    }
}

class ShowCustomMessageAfterDelay(
    private val showCustomMessage: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // The delay is cancellable: if the caller's coroutine is cancelled within the 1000 ms, the
        // flag is never set.
        delay(1000)
        showCustomMessage.value = true
    }
}
