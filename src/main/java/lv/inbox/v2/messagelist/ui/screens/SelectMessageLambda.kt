package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

/**
 * Turns the view model's selection call into a plain msguid callback.
 */
internal fun selectMessage(envelopeListViewModel: EnvelopeListViewModel): (Long) -> Unit = { msguid ->
    envelopeListViewModel.selectedMessageList(msguid)
}
