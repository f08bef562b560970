package lv.inbox.v2.compose.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lv.inbox.v2.compose.data.ComposeViewModel

internal class ComposableLayoutSend(
    private val composeViewModel: ComposeViewModel,
    private val context: Context,
    private val emptySubject: MutableState<Boolean>,
    private val navController: NavController,
) : () -> Unit {
    /**
     * Sends off the main thread; unlike sendFromBottomBar, no attachment-size or subject check
     * runs here.
     */
    override fun invoke() {
        // Launch coroutine on IO thread
        CoroutineScope(Dispatchers.IO).launch {
            composeViewModel.createSend(context)
            emptySubject.value = false
            // Switch to Main dispatcher for navigation state operations
            withContext(Dispatchers.Main) {
                // Signal that we are returning from compose and that a message was sent
                navController.previousBackStackEntry?.savedStateHandle?.set("returned_from_compose", true)
                // NavController is used on Main; both flags are set before popBackStack so the
                // previous entry already holds them when shown.
                navController.previousBackStackEntry?.savedStateHandle?.set("message_sent", true)
                navController.popBackStack()
            }
        }
    }
}
