/*
 * Adapts a collector of nullable envelopes to accept any element type by casting each emitted
 * value.
 */
package lv.inbox.v2.messagelist.datasource.local

import kotlinx.coroutines.flow.FlowCollector

import lv.inbox.v2.messagelist.model.EnvelopeModel

internal class EnvelopeSubjectFromCollector<T>(
    private val thisUnsafeFlow: FlowCollector<EnvelopeModel?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-null value that is not an EnvelopeModel throws ClassCastException here.
        thisUnsafeFlow.emit(value as EnvelopeModel?)
    }
}
