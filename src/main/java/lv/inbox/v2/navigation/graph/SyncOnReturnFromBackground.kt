/*
 * Each cameFromBg emission becomes one envelopeViewModel.syncOnResume call for the selected
 * folder, tagged "home_bg_return". The calls come through a SyncSelectedFolderOnReturn collector
 * that runs inside whichever coroutine calls invoke.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

internal class SyncOnReturnFromBackground(
    private val cameFromBg: SharedFlow<Unit>,
    private val envelopeViewModel: EnvelopeListViewModel,
    private val selectedFolderForSync: State<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // A SharedFlow never completes, so this collect suspends until the scope is cancelled.
        cameFromBg.collect(SyncSelectedFolderOnReturn(envelopeViewModel, selectedFolderForSync))
    }
}
