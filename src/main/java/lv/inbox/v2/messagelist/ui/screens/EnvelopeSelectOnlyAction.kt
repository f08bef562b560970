/*
 * Passes an envelope's msguid to the selection callback right away on the caller's thread, with no
 * coroutine launch.
 */
package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Passes the envelope's id to [selected].
 */
internal class EnvelopeSelectOnlyAction(
    private val selected: (Long) -> Unit,
    private val envelope: EnvelopeModel,
) : () -> Unit {
    override fun invoke() {
        selected.invoke(envelope.msguid)
    }
}
