/*
 * Resumes the coroutine awaiting sign-in by throwing the task's exception there, without logging
 * it.
 */
package lv.inbox.v2.message.translation

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.resumeWithException

private class SignInFailureListener(
    private val cont: kotlinx.coroutines.CancellableContinuation<Unit>,
) : OnFailureListener {
    override fun onFailure(it: Exception) {
        cont.resumeWithException(it)
    }
}
