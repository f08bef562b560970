/*
 * Callback that runs when a target folder is picked. It launches moveSelectedEnvelopes in the
 * given coroutine scope, passing the view model, the context and both state holders it holds.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState

internal class MoveToFolderAction(
	private val coroutineScope: CoroutineScope,
	private val envelopeViewModel: EnvelopeListViewModel,
	private val context: Context,
	private val envelopeListState: State<EnvelopeListState>,
	private val selectedFolderForSync: State<String>,
):
	(FolderModel) -> Unit {

	override fun invoke(folder: FolderModel) {
		// The click handler cannot suspend, so the move runs as a coroutine in the caller's scope
		// and ends if that scope is cancelled.
		coroutineScope.launch {
			moveSelectedEnvelopes(
				envelopeViewModel = envelopeViewModel,
				context = context,
				folder = folder,
				envelopeListState = envelopeListState,
				selectedFolderForSync = selectedFolderForSync
			)
		}
	}
}
