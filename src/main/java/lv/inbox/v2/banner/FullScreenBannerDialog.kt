/*
 * Shows an ad banner page full screen in a Compose dialog WebView and sends every link the page
 * tries to follow outside the WebView. When the banner has no URL, the composable calls onClose
 * and shows nothing. Otherwise the WebView loads the URL with client id and user-agent headers.
 * Link taps go to showSubscriptionDialog, which hands subscription links to the caller or a
 * billing page and opens other links through openUrl. The dialog closes through onClose on
 * dismiss, when the page closes its window, or when the console reports a blocked self-close.
 */
package lv.inbox.v2.banner

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.messagelist.banner.AdsBannerInfo

/**
 * Full screen banner dialog that displays the banner URL in a WebView
 * and closes when the page closes its window.
 *
 * @param banner The ads banner info containing the URL to display
 * @param onSubscribeClick Callback when a subscription link is opened and Google Play is available
 * @param onClose Callback when dialog is closed
 * @param onPageFinished Callback with the banner impression, sub-impression and TTL once the page has loaded
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun FullScreenBannerDialog(
    banner: AdsBannerInfo,
    onSubscribeClick: () -> Unit,
    onClose: () -> Unit,
    onPageFinished: (String?, String?, Long?) -> Unit = { _, _, _ -> },
) {
    val url = banner.url
    // A URL made only of whitespace counts as missing too.
    if (url == null || url.isBlank()) {
        // Missing URL, close immediately
        LaunchedEffect(Unit) {
            onClose()
        }
        // Returning here skips the Dialog, so nothing is drawn.
        return
    }

    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        val context = LocalContext.current
        val webViewState = rememberWebViewState(
            url,
            additionalHttpHeaders = mapOf(
                "X-Client-Id" to AndroidUtils.getId(context),
                "User-Agent" to AppConf(context).getUA()
            ),
        )

        // Without keys, remember keeps one client for the dialog's lifetime, so it captures the
        // context, banner and callbacks from the first composition.
        val webViewClient = remember {
            object : AccompanistWebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Returning true for every navigation keeps the WebView on the banner page and
                    // leaves the target URL to showSubscriptionDialog.
                    showSubscriptionDialog(request?.url.toString(), context, onSubscribeClick)
                    return true
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    // The banner's tracking fields are reported, not the URL that finished
                    // loading.
                    onPageFinished.invoke(banner.impression, banner.subImpression, banner.ttl)
                }

                /**
                 * With an empty body, HTTP errors are ignored and the dialog stays open.
                 */
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                }
            }
        }
        val chromeViewClient = remember {
            object : AccompanistWebChromeClient() {
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    onClose()
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    // The text must match the WebView's console message exactly; a close attempt
                    // the page may not perform is treated as a request to close the dialog.
                    if (consoleMessage?.message() == "Scripts may close only the windows that were opened by them.") {
                        // The page tried to close itself
                        onClose()
                        return true
                    }
                    // Returning false leaves other console messages to the default handling.
                    return false
                }
            }
        }

        Box(
            modifier = Modifier
                .semantics {
                    // Exposes the test tags below as resource ids so UI automation can find them.
                    testTagsAsResourceId = true
                }
                .fillMaxSize()
                .testTag("full_screen_banner_dialog")
        ) {
            // WebView showing the banner page
            WebView(
                state = webViewState,
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("full_screen_banner_webview"),
                onCreated = { webView ->
                    webView.settings.javaScriptEnabled = true
                    webView.setInitialScale(100)
                    CookieManager.getInstance().acceptCookie()
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
                },
                client = webViewClient,
                chromeClient = chromeViewClient
            )
        }
    }
}

fun isMailPlusSubscriptionUrl(url: String): Boolean {
    return url.contains("mailapp.") && url.contains("/buy")
}

/**
 * Starts the Google Play subscription if available, otherwise opens the billing page;
 * other URLs are opened externally.
 */
private fun showSubscriptionDialog(url: String?, context: Context, onSubscribeClick: () -> Unit) {
    // A null or empty URL opens nothing.
    if (url.isNullOrEmpty()) {
        return
    }

    when {
        isMailPlusSubscriptionUrl(url) -> {
            val availability = GoogleApiAvailability.getInstance()
            // Only SUCCESS counts; any other result, such as missing or outdated Play services,
            // falls back to the billing page.
            if (availability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                onSubscribeClick()
            } else {
                openUrl(context, "https://billing.webmail.example/premium/mail")
            }
        }
        else -> openUrl(context, url)
    }
}

private fun openUrl(context: Context, url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    } catch (e: Exception) {
        // A failed start, such as having no app to handle the URL, is only logged, and the dialog
        // stays as it is.
        Log.e("FullScreenBanner", "Failed to open URL: $url", e)
    }
}
