/*
 * Moves every currently selected envelope from the folder being synced into the chosen folder. It
 * hands the whole batch to the envelope view model as one move action and then clears the
 * selection.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.runtime.State
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState
import lv.inbox.v2.sync.envelopes.SyncAction

internal suspend fun moveSelectedEnvelopes(
	envelopeViewModel: EnvelopeListViewModel,
	context: Context,
	folder: FolderModel,
	envelopeListState: State<EnvelopeListState>,
	selectedFolderForSync: State<String>,
) {

	// Both state values are read once at call time, so later selection or folder changes do not
	// affect this move.
	val selectedEnvelopeIds = envelopeListState.value.selectedEnvelopesUidList
	val action = SyncAction.ACTION_MOVE
	val folderFrom = selectedFolderForSync.value
	val folderTo = folder.fullname
	envelopeViewModel.onMessagesListActionClick(
		msgUids = selectedEnvelopeIds,
		context = context,
		syncAction = action,
		folderName = folderFrom,
		newFolderName = folderTo,
	)
	// The selection is cleared right after the move request, so the same envelopes are not moved
	// again by a repeated tap.
	envelopeViewModel.cleanSelectedMessageList()
}
