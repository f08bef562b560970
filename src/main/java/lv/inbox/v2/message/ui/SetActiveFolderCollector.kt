/*
 * Makes each folder name a flow emits the active folder in the envelope list view model, in
 * emission order.
 */
package lv.inbox.v2.message.ui

import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

internal class SetActiveFolderCollector(
    private val envelopeViewModel: EnvelopeListViewModel,
) : FlowCollector<String> {
    override suspend fun emit(folder: String) {
        envelopeViewModel.setActiveFolder(folder)
    }
}
