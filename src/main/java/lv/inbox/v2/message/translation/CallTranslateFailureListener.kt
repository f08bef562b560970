/*
 * Passes a failed translate call's exception on to the waiting coroutine, first logging its code
 * and message when it is a Firebase Functions error.
 */
package lv.inbox.v2.message.translation

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.functions.FirebaseFunctionsException
import kotlin.coroutines.resumeWithException

private class CallTranslateFailureListener(
    private val cont: kotlinx.coroutines.CancellableContinuation<String>,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        if (e is FirebaseFunctionsException) {
            Log.w(
                "TranslationService",
                "FirebaseFunctionsException code=${e.code} message=${e.message}",
            )
        }
        // Exceptions of any other type reach the coroutine without a log line.
        cont.resumeWithException(e)
    }
}
