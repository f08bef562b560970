/*
 * Closes the more menu, starts fetching the message's raw EML by folder and uid, and opens the
 * view-source sheet.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Message

class ViewSourceAction(
    private val message: Message?,
    private val messageViewModel: MessageViewModel,
    private val showMoreMenu: MutableState<Boolean>,
    private val showViewSourceSheet: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // With a null message nothing happens: the menu stays open and no sheet is shown.
        message?.apply {
            showMoreMenu.value = false
            messageViewModel.fetchMessageEml(folder, msguid)
            showViewSourceSheet.value = true
        }
    }

}
