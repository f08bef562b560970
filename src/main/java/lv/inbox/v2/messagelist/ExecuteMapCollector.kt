package lv.inbox.v2.messagelist

import android.accounts.Account
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

/**
 * Collector for execute flow mapping.
 */
class ExecuteMapCollector(
    private val flow: FlowCollector<DataState<List<EnvelopeModel>>>,
    private val page: Int,
    private val account: Account
) : FlowCollector<List<EnvelopeModel>> {
    override suspend fun emit(value: List<EnvelopeModel>) {
        // The message is built but not written anywhere
        "execute: repo emitted ${value.size} items for page=$page account=${account.name}"
        // Each upstream list, even an empty one, becomes exactly one data state in arrival order;
        // nothing is filtered or merged.
        flow.emit(DataState.data(null, value))
    }
}
