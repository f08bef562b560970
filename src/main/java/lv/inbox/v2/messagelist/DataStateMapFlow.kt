/*
 * Adapts a flow of envelope lists into a flow of data states, wrapping each list as it arrives.
 */
package lv.inbox.v2.messagelist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

class DataStateMapFlow(private val upstream: Flow<List<EnvelopeModel>>): Flow<DataState<List<EnvelopeModel>>> {
    override suspend fun collect(collector: FlowCollector<DataState<List<EnvelopeModel>>>) {
        // Upstream exceptions propagate uncaught to the collector.
        upstream.collect { v -> collector.emit(DataState.data(data = v)) }
    }

}
