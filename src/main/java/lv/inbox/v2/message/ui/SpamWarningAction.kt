/*
 * Moves the envelope's message into INBOX/spam when invoked, as a suspend action that takes a
 * coroutine scope.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.sync.envelopes.SyncAction

internal class SpamWarningAction(
    private val envelopeViewModel: EnvelopeListViewModel,
    private val envelope: EnvelopeModel,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The source is the envelope's current folder, and the single-item list makes the batch
        // list action move just this message.
        envelopeViewModel.onMessagesListActionClick(
            listOf(envelope.msguid),
            context,
            SyncAction.ACTION_MOVE,
            envelope.folder,
            "INBOX/spam"
        )
    }
}
