/*
 * Configures a WebView so that pages render at default scale with NORMALIZE_WIDTHS_JS applied
 * after each load. The caller is notified once, when the shared isFirstLoad state is true.
 * Requests to the app domain are fetched with a bearer token, and every link navigation goes to a
 * click callback instead of loading.
 */
package lv.inbox.v2.message.ui

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.net.HttpURLConnection
import java.net.URL

class AppDomainWebViewClient(
    private val contentHash: Int,
    private val pageFinishedCallback: () -> Unit,
    private val isFirstLoad: MutableState<Boolean>,
    private val appDomainIdentifier: String,
    private val token: String,
    private val urlClickedStable: State<(String) -> Unit>,
) : WebViewClient() {
    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
    ) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        super.onPageFinished(view, url)
        // Scale 0 returns WebView to its default zoom; this and the script run on every finished
        // load, not only the first.
        view?.setInitialScale(0)
        view?.evaluateJavascript(NORMALIZE_WIDTHS_JS, null)
        if (isFirstLoad.value) {
            // Clearing the shared flag keeps later loads from re-running the layout pass and
            // callback.
            isFirstLoad.value = false
            view?.post {
                view.requestLayout()
                view.invalidate()
            }
            pageFinishedCallback()
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        val uri = request?.url
        val url = uri?.toString()
        // Any failure returns null, which leaves the load to WebView without the token.
        if (url != null && isAppDomainHost(uri.host)) {
            return try {
                val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                    setRequestProperty("Authorization", "Bearer $token")
                    connect()
                }
                // "text/html; charset=utf-8" becomes "text/html"; no header falls back to an image
                // type.
                val mimeType = connection.contentType?.split(";")?.first() ?: "image/*"
                val encoding = connection.contentEncoding ?: "UTF-8"
                WebResourceResponse(mimeType, encoding, connection.inputStream)
            } catch (e: Exception) {
                null
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    private fun isAppDomainHost(host: String?): Boolean {
        // An empty identifier matches nothing; with identifier d, hosts d and x.d match ignoring
        // case, but xd does not.
        if (host.isNullOrEmpty() || appDomainIdentifier.isEmpty()) return false
        return host.equals(appDomainIdentifier, ignoreCase = true) ||
            host.endsWith(".$appDomainIdentifier", ignoreCase = true)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        // The state is read at click time so the newest lambda runs; returning true stops WebView
        // from navigating itself.
        request?.url?.toString()?.let { urlClickedStable.value(it) }
        return true
    }
}
