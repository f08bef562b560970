/*
 * Wraps a flow of DataState envelope lists as a plain flow of lists, passing each collection to
 * the upstream flow through MapNotNullCollector.
 */
package lv.inbox.v2.messagelist.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

private class MapNotNullFlow(
    private val flow: Flow<DataState<List<EnvelopeModel>>>
) : Flow<List<EnvelopeModel>> {
    override suspend fun collect(collector: FlowCollector<List<EnvelopeModel>>) {
        flow.collect(MapNotNullCollector(collector))
    }
}
