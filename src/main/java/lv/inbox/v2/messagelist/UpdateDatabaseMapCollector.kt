/*
 * Forwards each envelope list to the wrapped collector as DataState.data with null as its first
 * argument, so every upstream emission yields exactly one output.
 */
package lv.inbox.v2.messagelist

import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

/**
 * Collector for database update mapping.
 */
class UpdateDatabaseMapCollector(
    private val flow: FlowCollector<DataState<List<EnvelopeModel>>>
) : FlowCollector<List<EnvelopeModel>> {
    override suspend fun emit(value: List<EnvelopeModel>) {
        flow.emit(DataState.data(null, value))
    }
}
