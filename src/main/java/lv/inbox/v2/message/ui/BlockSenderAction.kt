/*
 * Closes the more menu, then asks the message view model to block the sender of the envelope's
 * message by folder and uid. It passes a no-argument callback that pops the back stack and a
 * string callback that shows the error.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel

class BlockSenderAction(
    private val messageViewModel: MessageViewModel,
    private val envelope: EnvelopeModel,
    private val showMoreMenu: MutableState<Boolean>,
    private val navController: NavController
) : () -> Unit {

    override fun invoke() {
        // The menu is hidden before the request starts, so it closes whatever the outcome.
        showMoreMenu.value = false
        messageViewModel.blockSender(
            envelope.folder,
            envelope.msguid,
            BlockSenderBackAction(navController),
            BlockSenderErrorAction(messageViewModel)
        )
    }

}
