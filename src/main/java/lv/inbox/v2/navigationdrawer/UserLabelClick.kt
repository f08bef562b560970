/*
 * Handles a tap on a user label: it clears the search query, marks the tapped item selected, loads
 * messages for the constructor's label, then closes the drawer in a coroutine. The load depends on
 * that label's id: the all-labels id refreshes the folder, the unread id queries the folder for
 * UNSEEN, and any other id runs an advanced search for LABEL followed by the id.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.ALL_LABELS
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListEvents
import lv.inbox.v2.messagelist.ui.screens.UNREAD_ID

internal class UserLabelClick(
    private val envelopeListViewModel: EnvelopeListViewModel,
    private val labelsViewModel: LabelsViewModel,
    private val label: UserLabel,
    private val selectedFolderFullName: String,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState
) : (UserLabel) -> kotlin.Unit {
    override fun invoke(item: UserLabel) {
        envelopeListViewModel.query.value = ""
        // The tapped item's id must be non-null, because the double-bang throws otherwise.
        labelsViewModel.setSelectedLabel(item._id!!)
        when (label._id) {
            ALL_LABELS -> envelopeListViewModel
                .onTriggerEnvelopeEvents(
                    EnvelopeListEvents.refresh,
                    selectedFolderFullName
                )

            UNREAD_ID -> envelopeListViewModel
                .getEnvelopeByQuery(selectedFolderFullName, "UNSEEN")

            else -> envelopeListViewModel
                .advancedSearch(
                    "LABEL${label._id}",
                    "ALL"
                )
        }
        coroutineScope.launch {
            drawerState.close()
        }
    }
}
