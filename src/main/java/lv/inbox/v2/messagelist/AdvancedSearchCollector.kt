/*
 * Wraps each list of envelopes emitted upstream in DataState.data, passing null as its first
 * argument, and forwards it to the wrapped collector.
 */
package lv.inbox.v2.messagelist

import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

/**
 * Collector for advanced search results mapping.
 */
private class AdvancedSearchCollector(
    private val flow: FlowCollector<DataState<List<EnvelopeModel>>>
) : FlowCollector<List<EnvelopeModel>> {
    override suspend fun emit(value: List<EnvelopeModel>) {
        flow.emit(DataState.data(null, value))
    }
}
