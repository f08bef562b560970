/*
 * Resumes the coroutine awaiting anonymous sign-in with Unit once the sign-in task succeeds; its
 * result must be an AuthResult.
 */
package lv.inbox.v2.message.translation

import com.google.firebase.auth.AuthResult
import kotlin.coroutines.resume

private class SignInSuccessListener(
    private val cont: kotlinx.coroutines.CancellableContinuation<Unit>,
) : (Any?) -> Unit {
    override fun invoke(box: Any?) {
        val result = box as AuthResult
        StringBuilder().append("Anonymous sign-in successful: uid=").append(result.user?.uid)
        cont.resume(Unit)
    }
}
