/*
 * Moves one message to the spam folder and then leaves the screen, with both steps run in order
 * inside one coroutine launched on the given scope.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.sync.envelopes.SyncAction

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private class MoveToSpamAction(
    private val coroutineScope: CoroutineScope,
    private val envelopeViewModel: EnvelopeListViewModel,
    private val envelope: EnvelopeModel,
    private val context: Context,
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            // The source is the envelope's current folder, and the single-item list holds only its
            // msguid.
            envelopeViewModel.onMessagesListActionClick(
                listOf(envelope.msguid),
                context,
                SyncAction.ACTION_MOVE,
                envelope.folder,
                "INBOX/spam",
            )
            // Skipped if the move call throws.
            navController.popBackStack()
        }
    }
}
