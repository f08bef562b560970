package lv.inbox.v2.messagelist.data

import android.accounts.Account
import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

internal class SwitchAccountErrorHandler(private val account: Account) {
    suspend operator fun invoke(
        collector: FlowCollector<DataState<List<EnvelopeModel>>>,
        e: Throwable
    ) {
        // The error is logged and handed on as an error state, which ends the list's loading.
        Log.e("EnvelopeVM", "switchAccount: execute CAUGHT error for ${account.name}", e)
        collector.emit(DataState.error(e.message.toString()))
    }
}
