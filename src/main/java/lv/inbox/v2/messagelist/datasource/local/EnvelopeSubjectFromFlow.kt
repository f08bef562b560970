/*
 * Exposes an untyped flow as a flow of nullable envelopes, wrapping each downstream collector so
 * that source values are cast as they are emitted.
 */
package lv.inbox.v2.messagelist.datasource.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import lv.inbox.v2.messagelist.model.EnvelopeModel

class EnvelopeSubjectFromFlow(private val source: Flow<Any?>) : Flow<EnvelopeModel?> {
    override suspend fun collect(collector: FlowCollector<EnvelopeModel?>) {
        source.collect(EnvelopeSubjectFromCollector(collector))
    }
}
