/*
 * Handles a flag change for the current envelope selection. It reads the selected UIDs and one
 * reference envelope from the list state, uses that envelope's flags to choose the new value,
 * sends one change for the whole selection, and then clears the selection.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.State
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState

/**
 * Toggles a flag of all currently selected envelopes.
 * Index 4 toggles the "important" flag; any other index toggles flag 2.
 */
internal class MessageFlagAction(
    private val envelopeViewModel: EnvelopeListViewModel,
    private val envelopeListState: State<EnvelopeListState>,
    private val selectedFolderForSync: State<String>,
) : (Int) -> Unit {
    override fun invoke(flagIndex: Int) {
        // toList copies the selected UIDs, so the list sent to the view model does not depend on
        // later state changes.
        val selectedUidList = envelopeListState.value.selectedEnvelopesUidList.toList()
        // The reference envelope comes first in list order, not selection order: with list [a, b,
        // c] and selected [c, b], b decides.
        val msg = envelopeListState.value.envelopeList.firstOrNull { envelope ->
            selectedUidList.contains(envelope.msguid)
        }
        val flagList = msg?.flags
        // If no selected UID matches an envelope in the list, nothing is sent, but the selection
        // is still cleared below.
        if (flagList != null && selectedUidList.isNotEmpty()) {
            if (flagIndex == 4) {
                // Negating the current state toggles it, so one important envelope makes the whole
                // selection unimportant.
                val isImportant = !Envelope.isImportant(flagList)
                val selectedFolder = selectedFolderForSync.value
                envelopeViewModel.onMessageFlagChange(
                    selectedUidList,
                    flagIndex,
                    isImportant,
                    selectedFolder
                )
            } else {
                // The value sent is the isUnseen result itself, so an unseen reference envelope
                // sends true for flag 2.
                val isSeen = Envelope.isUnseen(flagList)
                val selectedFolder = selectedFolderForSync.value
                envelopeViewModel.onMessageFlagChange(
                    selectedUidList,
                    2,
                    isSeen,
                    selectedFolder
                )
            }
        }
        // This runs on every path, including when no change was sent.
        envelopeViewModel.cleanSelectedMessageList()
    }
}
