package lv.inbox.v2.compose.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.data.vibrator

/**
 * The mutex makes a second tap wait until the first send and its back navigation finish.
 */
internal suspend fun sendFromBottomBar(
    sendMutex: Mutex,
    context: Context,
    model: ComposeViewModel,
    exceedSizeShow: () -> Unit,
    emptySubject: () -> Unit,
    navController: NavController,
    isSending: MutableState<Boolean>,
): Unit = sendMutex.withLock {
    vibrate(context.vibrator())
    // Size is checked first, so an oversized attachment is reported even when the subject is also
    // empty.
    if (!model.isValidAttachmentSize()) {
        exceedSizeShow()
    } else if (model.subjectText.value.isEmpty()) {
        emptySubject()
    } else {
        isSending.value = true
        model.createSend(context)
        // Navigation on Main, as in ComposableLayoutSend: the send may resume on its IO thread.
        withContext(Dispatchers.Main.immediate) {
            // Set a flag in the previous entry's SavedStateHandle to indicate we're returning from compose
            navController.previousBackStackEntry?.savedStateHandle?.set("returned_from_compose", true)
            // Also set message_sent flag
            navController.previousBackStackEntry?.savedStateHandle?.set("message_sent", true)
            navController.popBackStack()
        }
        isSending.value = false
    }
}
