/*
 * Wraps a Boolean flow so that each collector receives only its false values, filtered through a
 * new FilterCollector per collection.
 */
package lv.inbox.v2.message.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FilterFlow(
    private val source: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(FilterCollector(collector))
    }
}
