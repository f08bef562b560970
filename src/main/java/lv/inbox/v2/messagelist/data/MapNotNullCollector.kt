/*
 * Adapts a collector of envelope lists so it can receive DataState values instead.
 */
package lv.inbox.v2.messagelist.data

import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

internal class MapNotNullCollector(
    private val collector: FlowCollector<List<EnvelopeModel>>
) : FlowCollector<DataState<List<EnvelopeModel>>> {
    override suspend fun emit(value: DataState<List<EnvelopeModel>>) {
        // A state with null data is dropped, so downstream receives nothing for it.
        value.data?.let { collector.emit(it) }
    }
}
