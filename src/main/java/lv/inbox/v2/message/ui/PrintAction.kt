package lv.inbox.v2.message.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.message.print.MessagePrinter
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState

class PrintAction(
    private val envelopeViewModel: EnvelopeListViewModel,
    private val context: Context,
    private val envelope: EnvelopeModel,
    private val message: Message,
    private val showMoreMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMoreMenu.value = false
        // Expects envelopeListState to hold an EnvelopeListState; any other value makes this cast
        // throw.
        val screenState = envelopeViewModel.envelopeListState.value as EnvelopeListState
        // With no active account the name passed is null.
        MessagePrinter.print(context, envelope, message, screenState.activeAccount?.name, screenState.activeAccountAccessToken)
    }
}
