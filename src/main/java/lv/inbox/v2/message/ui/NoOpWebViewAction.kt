/*
 * Supplies a shared (WebView) -> Unit callback that leaves the view untouched.
 */
package lv.inbox.v2.message.ui

import android.webkit.WebView

private object NoOpWebViewAction : (WebView) -> Unit {
    override fun invoke(wv: WebView) {
        // Intentionally empty
    }
}
