/*
 * Adapts a flow of envelope lists into a flow of DataState values: each collect collects the
 * wrapped flow through an ExecuteMapCollector built with the page and account.
 */
package lv.inbox.v2.messagelist

import android.accounts.Account
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

/**
 * Maps the repository results of execute to DataState.
 */
class ExecuteMapFlow(
    private val flow: Flow<List<EnvelopeModel>>,
    private val page: Int,
    private val account: Account
) : Flow<DataState<List<EnvelopeModel>>> {
    override suspend fun collect(collector: FlowCollector<DataState<List<EnvelopeModel>>>) {
        flow.collect(ExecuteMapCollector(collector, page, account))
    }
}
