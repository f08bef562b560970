/*
 * Shows a link-proxy page in a Compose WebView and hands the target url to another app when the
 * page signals it. ProxyWebView loads base64Url with the language appended, sets a cookie holding
 * the token t, and routes every navigation through its client. Marked links and main-page HTTP
 * errors call openBrowserAndLoadUrl with url, and some of these, like a window close, also call
 * onProxyClose. Mailto urls skip the WebView and go straight to openBrowserAndLoadUrl, and nothing
 * is shown when t is null or empty.
 */
package lv.inbox.v2.proxy

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.gemius.sdk.Config
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.AppConfig

@SuppressLint("SetJavaScriptEnabled", "StateFlowValueCalledInComposition")
@Composable
fun ProxyWebView(
    themeMode: String,
    context: Context,
    language: String,
    base64Url: String,
    url: String,
    t: String?,
    onProxyClose: () -> Unit,
) {
    // The language is appended with '&', so base64Url is expected to carry a query string already;
    // for example "…?u=abc" with language "en" loads "…?u=abc&language=en".
    val loadingState =
        rememberWebViewState(
            url = base64Url + "&language=" + language,
            additionalHttpHeaders = mapOf("User-Agent" to AppConf(context).getUA()),
        )

    // UI customizations
    // WebView
    val client =
        remember {
            // Built once by remember, so it keeps the url, context and onProxyClose of the first
            // composition; later values passed in are not seen by it.
            object : AccompanistWebViewClient() {
                /**
                 * Intercepts every navigation inside the proxy page.
                 */
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    // Both markers open the original url in another app
                    val urlString = request?.url.toString()
                    if (urlString.contains("#stayandredirect") || urlString.contains("#closeandredirect")) {
                        openBrowserAndLoadUrl(url, context)
                        // "#closeandredirect" also closes this screen
                        if (urlString.contains("#closeandredirect")) {
                            onProxyClose()
                        }
                    }
                    // Always true, so the WebView never follows a link itself; a link without
                    // either marker does nothing.
                    return true
                }

                /**
                 * On an HTTP error for the main page, opens the original url in another app and closes this screen.
                 */
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?,
                ) {
                    // Android reports HTTP errors for any resource the page loads, not just the
                    // main page, so failed sub-requests are ignored here.
                    if (request?.isForMainFrame != true) {
                        return
                    }
                    openBrowserAndLoadUrl(url, context)
                    onProxyClose()
                }
            }
        }
    // WebChrome
    val wc =
        remember {
            object : AccompanistWebChromeClient() {
                /**
                 * Runs when the page asks for its window to be closed, and closes this screen as
                 * well.
                 */
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    onProxyClose()
                }
            }
        }

    // Without a token no cookie can be set, so nothing is drawn, not even the mailto hand-off
    // below.
    if (t.isNullOrEmpty()) {
        return
    }

    // The hand-off runs in a LaunchedEffect keyed on url, so it happens once per url value rather
    // than on every recomposition.
    if (url.startsWith("mailto:")) {
        // hand mailto links to another app, then close automatically
        LaunchedEffect(url) {
            openBrowserAndLoadUrl(url, context)
            onProxyClose()
        }
    } else {
        WebView(
            state = loadingState,
            modifier =
                Modifier
                    .verticalScroll(rememberScrollState())
                    .testTag("proxy_webview"),
            onCreated = { view ->
                view.settings.javaScriptEnabled = true
                with(CookieManager.getInstance()) {
                    acceptCookie()
                    // Every '?' is stripped from the value AppConfig.url returns before it is used
                    // as the cookie's url; the cookie is named at and holds t.
                    setCookie(AppConfig.url("https://mail.provider.example/link-proxy?url=").filterNot { it == '?' }, "at=" + t)
                }
                Config.getSdkUserAgent(context) { userAgentString ->
                    view.settings.userAgentString = userAgentString
                }
                view.setBackgroundColor(Color.Transparent.toArgb())
                if (themeMode == "dark") {
                    // WebView force dark theme
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        WebSettingsCompat.setForceDark(view.settings, WebSettingsCompat.FORCE_DARK_ON)
                    }
                    // Algorithmic darkening is turned on only when the WebView supports it and
                    // AndroidUtils.isPost10() is true.
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                        if (AndroidUtils.isPost10()) {
                            // force enable algorithmic darkening
                            WebSettingsCompat.setAlgorithmicDarkeningAllowed(view.settings, true)
                        }
                    }
                    // Lets a page's own dark styles win over darkening applied by the WebView.
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                        WebSettingsCompat.setForceDarkStrategy(
                            view.settings,
                            WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING,
                        )
                    }
                }
            },
            client = remember { client },
            chromeClient = remember { wc },
        )
    }
}

fun openBrowserAndLoadUrl(
    url: String,
    context: Context,
) {
    // ACTION_VIEW lets the system pick whatever app handles the scheme, for example a browser for
    // an http link or a mail app for mailto.
    val intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (context !is Activity) {
        // Starting an activity from a non-Activity context needs a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // If no installed app handles the Uri, nothing is opened.
    try {
        // The exception is swallowed, so callers in ProxyWebView still go on to call onProxyClose
        // afterwards.
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
    }
}
