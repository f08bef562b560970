package lv.inbox.v2.message.ui

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * WebView pool — reuses configured instances instead of creating a new one per open.
 *
 * The pool starts empty; a WebView is created on the first acquire.
 * MAX_POOL_SIZE limits memory; excess instances are destroyed on release.
 */
object WebViewPool {

  private const val MAX_POOL_SIZE = 2
  private val pool = ConcurrentLinkedQueue<WebView>()

  /**
   * Gets a pooled WebView or creates a new one.
   * Caller must call [release] when the WebView is no longer needed.
   */
  fun acquire(context: Context): WebView =
    pool.poll()
    ?: WebView(context).also { wv ->
      // Configure once per instance
      wv.setBackgroundColor(0)
      wv.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
      wv.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        useWideViewPort = true
        loadWithOverviewMode = true
        layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        databaseEnabled = true
        setRenderPriority(WebSettings.RenderPriority.HIGH)
        // Pinch zoom stays available, on-screen zoom buttons are hidden
        setBuiltInZoomControls(true)
        setDisplayZoomControls(false)
        setSupportZoom(true)
        blockNetworkImage = false
        blockNetworkLoads = false
        pluginState = WebSettings.PluginState.OFF
        setSaveFormData(false)
      }
    }

  /**
   * Returns a WebView to the pool for reuse, or destroys it if the pool is full.
   * The WebView is reset (load blank, clear client, clear history) before
   * returning to the pool so the next acquire starts from a clean state.
   */
  fun release(webView: WebView) {
    if (pool.size < MAX_POOL_SIZE) {
      webView.apply {
        stopLoading()
        webChromeClient = null
        webViewClient = WebViewClient()
        (parent as? android.view.ViewGroup)?.removeView(this)
        // Clear history so back-navigation doesn't bleed into the next page opened from this instance.
        clearHistory()
        // Clear the in-memory cache; disk files are kept.
        clearCache(false)
        loadUrl("about:blank")
        setBackgroundColor(Color.TRANSPARENT)
      }
      pool.offer(webView)
    } else {
      webView.destroy()
    }
  }
}
