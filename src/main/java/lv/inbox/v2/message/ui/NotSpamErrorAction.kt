/*
 * Forwards the error string it receives to the message view model's showError.
 */
package lv.inbox.v2.message.ui

import lv.inbox.v2.message.data.MessageViewModel

class NotSpamErrorAction(
    private val messageViewModel: MessageViewModel
) : (String) -> Unit {
    override fun invoke(error: String) {
        messageViewModel.showError(error)
    }
}
