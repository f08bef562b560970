/*
 * Wraps a flow of outbox lists as a flow of envelope lists: collecting it collects the upstream
 * flow and emits one converted list for each upstream list.
 */
package lv.inbox.v2.messagelist.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.outbox.model.toEnvelopeModel

class OutboxMapFlow(private val flow: Flow<List<OutboxModel>>): Flow<List<EnvelopeModel>> {

    override suspend fun collect(collector: FlowCollector<List<EnvelopeModel>>) {
        flow.collect(object : FlowCollector<List<OutboxModel>> {
            override suspend fun emit(value: List<OutboxModel>) {
                // Sorting happens before conversion, so each envelope list keeps descending
                // datetime order; an empty list is passed on as empty.
                val envelopes = value.sortedByDescending { it.datetime }
                    .map { it.toEnvelopeModel() }

                collector.emit(envelopes)
            }
        })
    }

}
