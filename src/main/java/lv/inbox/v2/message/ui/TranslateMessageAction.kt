/*
 * Asks the view model to translate the envelope's message, identified by its msguid, into the
 * chosen target language.
 */
package lv.inbox.v2.message.ui

import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel

internal class TranslateMessageAction(
    private val messageViewModel: MessageViewModel,
    private val envelope: EnvelopeModel,
) : (String) -> Unit {
    override fun invoke(targetLang: String) {
        messageViewModel.translateMessage(envelope.msguid, targetLang)
    }
}
