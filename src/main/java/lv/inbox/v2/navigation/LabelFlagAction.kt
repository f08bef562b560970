package lv.inbox.v2.navigation

import androidx.compose.runtime.State
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState

/** Adds/removes a label flag on all currently selected envelopes. */
internal class LabelFlagAction(
    private val envelopeViewModel: EnvelopeListViewModel,
    private val envelopeListState: State<EnvelopeListState>,
    private val selectedFolderForSync: State<String>,
) : (UserLabel) -> Unit {
    override fun invoke(label: UserLabel) {
        // Labels with no flagmaps entry under "LABEL" plus the id only clear the selection.
        val actionId = Envelope.flagmaps["LABEL" + label._id]
        if (actionId != null) {
            // The first selected envelope decides for all of them, so one tap sends one change.
            envelopeListState.value.selectedEnvelopesUidList.firstOrNull()?.let { uid ->
                // first throws if the selected UID has no envelope in the list.
                val msg = envelopeListState.value.envelopeList.first { it.msguid == uid }
                val flagList = msg.flags
                // Set when the label is absent from this envelope's flags, removed when present.
                val isLabelInFlagList = Envelope.isFlagContains(flagList, actionId)
                envelopeViewModel.onMessageFlagChange(
                    envelopeListState.value.selectedEnvelopesUidList,
                    actionId,
                    !isLabelInFlagList,
                    selectedFolderForSync.value
                )
            }
        }
        envelopeViewModel.cleanSelectedMessageList()
    }
}
