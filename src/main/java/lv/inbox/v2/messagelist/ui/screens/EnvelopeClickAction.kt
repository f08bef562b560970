package lv.inbox.v2.messagelist.ui.screens

import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Row-tap action: launch [selected] when there are existing selections,
 * otherwise pass the envelope to [onMessageClick].
 * Skips Outbox messages.
 */
internal class EnvelopeClickAction(
    private val envelope: EnvelopeModel,
    private val hasSelectedItems: Boolean,
    private val scope: CoroutineScope,
    private val onMessageClick: (EnvelopeModel) -> Unit,
    private val selected: (Long) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Both sides use the same default locale, so the match ignores case; Outbox rows ignore
        // taps entirely, neither selecting nor opening.
        if (envelope.folder.lowercase(Locale.getDefault()) != "Outbox".lowercase(Locale.getDefault())) {
            // This value is fixed when the action is built, so a reused instance keeps the old
            // selection state.
            if (hasSelectedItems) {
                scope.launch {
                    selected.invoke(envelope.msguid)
                }
            } else {
                onMessageClick.invoke(envelope)
            }
        }
    }
}
