/*
 * Callback for a Firebase sign-in result that logs the user's uid at debug level, or null when the
 * result has no user.
 */
package lv.inbox.v2

import com.google.firebase.auth.AuthResult

import timber.log.Timber

object AnonymousSignInLogger : (AuthResult) -> Unit {
    override fun invoke(result: AuthResult) {
        val user = result.user
        Timber.d("Anonymous Firebase sign-in successful: uid=${user?.uid}")
    }
}
