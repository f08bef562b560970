/*
 * Takes a target language code and asks the message view model to translate the bound envelope's
 * message, identified by its msguid.
 */
package lv.inbox.v2.message.ui

import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel

private class MessageTranslateCallback(
    private val messageViewModel: MessageViewModel,
    private val envelope: EnvelopeModel,
) : (String) -> Unit {
    override fun invoke(targetLang: String) {
        messageViewModel.translateMessage(envelope.msguid, targetLang)
    }
}
