package lv.inbox.v2.messagelist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

/**
 * Maps updateEnvelopeListDatabase flow to DataState.
 *
 * This Flow wraps the database refresh data and maps results to DataState.
 */
class UpdateDatabaseMapFlow(
    private val flow: Flow<List<EnvelopeModel>>
) : Flow<DataState<List<EnvelopeModel>>> {
    override suspend fun collect(collector: FlowCollector<DataState<List<EnvelopeModel>>>) {
        // Each collect wraps the upstream afresh; upstream exceptions are not caught here and
        // reach the caller of collect.
        flow.collect(UpdateDatabaseMapCollector(collector))
    }
}
