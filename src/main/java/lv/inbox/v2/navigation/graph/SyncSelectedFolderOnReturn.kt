/*
 * Flow collector that, on each Unit signal, asks envelopeViewModel to sync the selected folder,
 * tagged "home_bg_return".
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

internal class SyncSelectedFolderOnReturn(
    private val envelopeViewModel: EnvelopeListViewModel,
    private val selectedFolderForSync: State<String>,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The folder is read on each emission, so every sync targets the latest selection.
        envelopeViewModel.syncOnResume(selectedFolderForSync.value, "home_bg_return")
    }
}
