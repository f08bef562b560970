package lv.inbox.v2.message.ui

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Returned from a DisposableEffect; on disposal it hands the WebView held at that moment to
 * WebViewPool.release and does nothing when the WebView is null.
 */
class WebViewDisposer(
    private val webView: MutableState<WebView?>,
) : DisposableEffectResult {
    override fun dispose() {
        webView.value?.let { WebViewPool.release(it) }
    }
}
