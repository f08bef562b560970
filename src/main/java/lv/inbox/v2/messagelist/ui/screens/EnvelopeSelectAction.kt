package lv.inbox.v2.messagelist.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Launches a coroutine in [scope] that passes the envelope's id to [selected].
 */
internal class EnvelopeSelectAction(
    private val scope: CoroutineScope,
    private val selected: (Long) -> Unit,
    private val envelope: EnvelopeModel,
) : () -> Unit {
    override fun invoke() {
        // Returns immediately; selected runs later inside scope, and never runs if scope is
        // already cancelled.
        scope.launch {
            selected.invoke(envelope.msguid)
        }
    }
}
