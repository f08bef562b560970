/*
 * Forwards each envelope list to the wrapped collector as DataState.data with null as its first
 * argument, one output per upstream emission.
 */
package lv.inbox.v2.messagelist

import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

/**
 * Collector for envelope query results.
 */
private class EnvelopeQueryCollector(
    private val flow: FlowCollector<DataState<List<EnvelopeModel>>>
) : FlowCollector<List<EnvelopeModel>> {
    override suspend fun emit(value: List<EnvelopeModel>) {
        flow.emit(DataState.data(null, value))
    }
}
