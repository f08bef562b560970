package lv.inbox.v2

import android.content.Context
import android.view.KeyEvent
import android.widget.FrameLayout
import timber.log.Timber

/**
 * Root view that catches the Compose `IllegalStateException("…focus system is
 * invalidated…")` thrown during key dispatch and logs it instead of crashing.
 * Any other exception is rethrown.
 */
internal class SafePreImeFrameLayout(context: Context) : FrameLayout(context) {

    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean = try {
        super.dispatchKeyEventPreIme(event)
    } catch (e: IllegalStateException) {
        // An exception with no message cannot be matched, so it is rethrown.
        val msg = e.message ?: throw e
        if ("focus system is invalidated" !in msg) throw e
        Timber.w(e, "Compose 1.6.1 FocusOwner pre-IME race — swallowed")
        // False reports the key as not consumed, as if no view handled it.
        false
    }

    // Same handling for the regular (post-IME) key dispatch.
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean = try {
        super.dispatchKeyEvent(event)
    } catch (e: IllegalStateException) {
        val msg = e.message ?: throw e
        if ("focus system is invalidated" !in msg) throw e
        Timber.w(e, "Compose 1.6.1 FocusOwner post-IME race — swallowed")
        false
    }
}
