/*
 * Only logs a sync failure with the account name and its stack trace. Nothing is emitted, so no
 * error state reaches downstream collectors.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

internal class SyncErrorHandler(
    private val accountName: String
) {
    suspend operator fun invoke(
        collector: FlowCollector<DataState<List<EnvelopeModel>>>,
        e: Throwable
    ) {
        Log.e("EnvelopeVM", "syncWithServerIfNeeded: CAUGHT error for $accountName", e)
    }
}
