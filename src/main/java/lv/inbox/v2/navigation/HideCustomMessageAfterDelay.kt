package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Hides the custom message after 4 seconds. */
private suspend fun hideCustomMessageAfterDelay(showCustomMessage: MutableState<Boolean>) {
    // 4000 ms. If the coroutine is cancelled during the wait, the message stays shown.
    delay(4000)
    showCustomMessage.value = false
}
