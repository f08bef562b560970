/*
 * Rethrows coroutine cancellation so it keeps propagating; every other throwable is swallowed
 * without being logged or emitted to the collector.
 */
package lv.inbox.v2.messagelist.data

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.outbox.model.OutboxModel

internal class OutboxErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<List<OutboxModel>>,
        e: Throwable,
    ) {
        if (e is CancellationException) throw e
    }
}
