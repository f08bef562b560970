/*
 * Closes the more menu and prints the message through MessagePrinter. It passes the envelope, plus
 * the active account's name and access token read from the envelope list view model's current
 * state.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.message.print.MessagePrinter
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel

class PrintAction(
    private val envelopeViewModel: EnvelopeListViewModel,
    private val context: Context,
    private val envelope: EnvelopeModel,
    private val message: Message,
    private val showMoreMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMoreMenu.value = false
        val screenState = envelopeViewModel.envelopeListState.value
        // When there is no active account, a null name is passed to the printer.
        MessagePrinter.print(context, envelope, message, screenState.activeAccount?.name, screenState.activeAccountAccessToken)
    }
}
