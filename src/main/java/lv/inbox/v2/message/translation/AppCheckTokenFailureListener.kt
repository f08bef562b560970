/*
 * Turns a failed App Check token fetch into a logged warning, then rethrows the exception inside
 * the suspended coroutine waiting on it.
 */
package lv.inbox.v2.message.translation

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.resumeWithException

private class AppCheckTokenFailureListener(
    private val cont: kotlinx.coroutines.CancellableContinuation<Unit>,
) : OnFailureListener {
    override fun onFailure(it: Exception) {
        Log.w("TranslationService", "AppCheck token fetch failed: ${it.message}")
        cont.resumeWithException(it)
    }
}
