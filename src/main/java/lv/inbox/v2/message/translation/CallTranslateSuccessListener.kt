/*
 * Pulls the translated text out of a successful callable result and resumes the waiting coroutine
 * with it, or fails it instead.
 */
package lv.inbox.v2.message.translation

import com.google.firebase.functions.HttpsCallableResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private class CallTranslateSuccessListener(
    private val cont: kotlinx.coroutines.CancellableContinuation<String>,
) : (Any?) -> Unit {
    override fun invoke(box: Any?) {
        val result = box as HttpsCallableResult
        @Suppress("UNCHECKED_CAST")
        val data = result.data as? Map<String, Any>
        // A non-map result, a missing key or a non-string value all give null here and so lead to
        // the error.
        val translation = data?.get("text") as? String
        if (translation != null) cont.resume(translation)
        else cont.resumeWithException(IllegalStateException("translateText returned empty translation"))
    }
}
