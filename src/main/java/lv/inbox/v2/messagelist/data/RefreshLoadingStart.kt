/*
 * Marks the envelope list state as loading when a refresh starts, copying the current state so all
 * other fields keep their values.
 */
package lv.inbox.v2.messagelist.data

import kotlinx.coroutines.flow.FlowCollector

import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

class RefreshLoadingStart(private val viewModel: EnvelopeListViewModel) {

    suspend operator fun invoke(it: FlowCollector<DataState<List<EnvelopeModel>>>) {
        viewModel._envelopeListState.value = viewModel.envelopeListState.value.copy(
            isLoading = true
        )
    }

}
