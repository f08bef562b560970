/*
 * Wraps each emitted list of Long values in DataState.data, with null as its first argument, for
 * the wrapped collector.
 */
package lv.inbox.v2.messagelist

import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.util.DataState

/**
 * Collector for unread tracking.
 */
private class UnreadMessagesCollector(
    private val flow: FlowCollector<DataState<List<Long>>>
) : FlowCollector<List<Long>> {
    override suspend fun emit(value: List<Long>) {
        flow.emit(DataState.data(null, value))
    }
}
