/*
 * Resumes the waiting coroutine with Unit once the App Check token task succeeds, after casting
 * its result to AppCheckToken.
 */
package lv.inbox.v2.message.translation

import com.google.firebase.appcheck.AppCheckToken
import kotlin.coroutines.resume

private class AppCheckTokenSuccessListener(
    private val cont: kotlinx.coroutines.CancellableContinuation<Unit>,
) : (Any?) -> Unit {
    override fun invoke(box: Any?) {
        val token = box as AppCheckToken
        cont.resume(Unit)
    }
}
