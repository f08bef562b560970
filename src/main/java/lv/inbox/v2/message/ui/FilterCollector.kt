package lv.inbox.v2.message.ui

import kotlinx.coroutines.flow.FlowCollector

// Passes on only false values (pager no longer scrolling).
internal class FilterCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // True values are dropped outright, not buffered or replayed later.
        if (!value) {
            downstream.emit(value)
        }
    }
}
