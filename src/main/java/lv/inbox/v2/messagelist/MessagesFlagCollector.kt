/*
 * Adapts a data-state collector into one that accepts plain envelope lists, forwarding each list
 * wrapped as a data state.
 */
package lv.inbox.v2.messagelist

import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

class MessagesFlagCollector(private val flow: FlowCollector<DataState<List<EnvelopeModel>>>) :
    FlowCollector<List<EnvelopeModel>> {
    override suspend fun emit(value: List<EnvelopeModel>) {
        flow.emit(DataState.data(null, value))
    }
}
