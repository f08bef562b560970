/*
 * Logs the message of an onMessageFlagChange DataState, if it has one.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

/**
 * Logs errors from onMessageFlagChange DataState flow.
 */
internal class MessageFlagChangeErrorLogger {
    operator fun invoke(value: DataState<List<EnvelopeModel>>) {
        // Loading states and states carrying data have no message and are ignored here.
        value.message?.let { msg ->
            Log.e(
                "EnvelopeListViewModel",
                "onMessageFlagChange error: $msg",
                Exception("Flag change error")
            )
        }
    }
}
