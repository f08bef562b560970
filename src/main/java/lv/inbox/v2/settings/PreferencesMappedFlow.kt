package lv.inbox.v2.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferencesMappedFlow(
    private val upstream: Flow<Any?>,
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // A new wrapping collector is built per collect, so no state is shared.
        upstream.collect(PreferencesMappedFlowCollector(collector))
    }
}
