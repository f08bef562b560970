package lv.inbox.v2.message.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat
import com.gemius.sdk.Config
import kotlin.math.abs
import lv.inbox.mailapp.R
import lv.inbox.mailapp.util.AndroidUtils

@SuppressLint("SetJavaScriptEnabled", "ResourceAsColor")
@Composable
fun WebViewContainer(
    htmlContent: String,
    showImages: Boolean,
    onPageFinished: () -> Unit,
    onUrlClicked: (String) -> Unit,
    token: String,
    themeMode: String,
    allowDarkTheme: Boolean = true,
    isLandscape: Boolean = false
) {
    val contentHash = htmlContent.hashCode()
    val ctx = LocalContext.current
    val appDomainIdentifier = remember(ctx) {
        ctx.getApplicationName()
    }
    
    // Store WebView reference to update content without recreating
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    val isFirstLoad = remember { mutableStateOf(true) }
    val currentUrlClicked = rememberUpdatedState(onUrlClicked)
    
    // Clean up WebView when composable leaves composition
    DisposableEffect(Unit) {
        onDispose {
            webViewRef.value?.let {
                WebViewDisposer(webViewRef).dispose()
            }
        }
    }

    // State for dynamic WebView height
    val webViewHeightPx = remember { mutableStateOf(0) }
    
    // Sanitize and extract body content (memoized - only runs once per htmlContent)
    val sanitizedHtml = remember(htmlContent) {
        sanitizeEmailHtml(htmlContent)
    }
    val preparedBody = remember(sanitizedHtml) {
        extractEmailBodyContent(sanitizedHtml)
    }

    // Build full HTML document (memoized - only rebuilds when body changes)
    val fullHtmlContent = remember(preparedBody) {
        """
        <!DOCTYPE html>
        <html>
          <head>
            <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=5.0">
            <meta charset="utf-8">
            <link rel="stylesheet" type="text/css" href="file:///android_asset/style.css">
            <style>
              * {
                box-sizing: border-box;
                min-width: 0 !important;
              }
              *:not(iframe):not(img) {
                max-width: 100% !important;
              }
              html, body {
                font-size: 16px;
                padding: 0;
                margin: 0;
                word-wrap: break-word;
                overflow-wrap: anywhere;
                word-break: break-word;
                width: 100% !important;
                overflow-x: hidden !important;
              }

              img {
                max-width: 100% !important;
                min-width: auto !important;
                height: auto !important;
              }

              img[style*="max-width:none"],
              img[style*="max-width: none"] {
                max-width: none !important;
              }

              table { table-layout: auto !important; }

              #email_table,
              table[width] { width: 100% !important; }
            </style>
          </head>
          ${if (preparedBody.bodyAttributes.isBlank()) "<body>" else "<body ${preparedBody.bodyAttributes}>"}${preparedBody.innerHtml}</body>
        </html>
        """.trimIndent()
    }

    // When content changes and WebView already exists, update via JavaScript injection
    LaunchedEffect(htmlContent) {
        webViewRef.value?.let { webView ->
            if (!isFirstLoad.value) {
                // Update content via JavaScript
                val normalizedBody = preparedBody
                webView.evaluateJavascript("""
                    (function() {
                        var bodyContent = document.querySelector('body');
                        if (bodyContent) {
                            bodyContent.innerHTML = '${normalizedBody.innerHtml.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}';
                        }
                    })();
                """.trimIndent(), null)
                webView.evaluateJavascript(NORMALIZE_WIDTHS_JS, null)
            }
        }
    }

    // Outer Box with dynamic height based on measured WebView content height
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (webViewHeightPx.value > 0) {
                    Modifier.height(webViewHeightPx.value.dp)
                } else {
                    Modifier.heightIn(min = 100.dp)
                }
            )
            .background(Color.Transparent),
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            factory = {
                // Take a WebView from the pool
                WebViewPool.acquire(ctx).apply {
                    webViewRef.value = this

                    if (allowDarkTheme) {
                        setBackgroundColor(Color.Transparent.toArgb())
                    } else {
                        setBackgroundColor(android.graphics.Color.WHITE)
                    }
                    
                    settings.apply {
                        javaScriptEnabled = true
                        loadsImagesAutomatically = showImages
                        cacheMode = WebSettings.LOAD_NO_CACHE
                        defaultTextEncodingName = "utf-8"
                        useWideViewPort = true
                        setSupportZoom(true)
                        builtInZoomControls = true
                        displayZoomControls = false
                        mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    }
                    Config.getSdkUserAgent(ctx) { userAgent ->
                        this@apply.settings.userAgentString = userAgent
                    }

                    if (allowDarkTheme) {
                        AndroidUtils.addDarkThemeWebView(settings, themeMode, ctx)
                    } else {
                        // Force light theme for WebView
                        AndroidUtils.addDarkThemeWebView(settings, "light", ctx)
                    }
                    
                    // Disable nested scrolling
                    ViewCompat.setNestedScrollingEnabled(this, false)

                    val touchSlop = ViewConfiguration.get(ctx).scaledTouchSlop
                    var initialX = 0f
                    var initialY = 0f
                    var gestureDecided = false
                    var allowParentInterceptThisGesture = false

                    // Let the parent intercept horizontal swipes in portrait and vertical ones in landscape
                    setOnTouchListener { view, event ->
                        when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN -> {
                                initialX = event.x
                                initialY = event.y
                                gestureDecided = false
                                // Let WebView handle the touch first
                                view.parent?.requestDisallowInterceptTouchEvent(false)
                                false // Return false to let WebView process its own touch events
                            }
                            MotionEvent.ACTION_MOVE -> {
                                if (!gestureDecided) {
                                    val dx = event.x - initialX
                                    val dy = event.y - initialY
                                    
                                    if (kotlin.math.abs(dx) > touchSlop || kotlin.math.abs(dy) > touchSlop) {
                                        allowParentInterceptThisGesture = if (isLandscape) {
                                            abs(dy) > abs(dx) // Vertical scrolling in landscape
                                        } else {
                                            abs(dx) > abs(dy) // Horizontal swipes in portrait
                                        }
                                        gestureDecided = true

                                        view.parent?.requestDisallowInterceptTouchEvent(!allowParentInterceptThisGesture)
                                    }
                                }
                                false // Always return false
                            }
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                gestureDecided = false
                                view.parent?.requestDisallowInterceptTouchEvent(false)
                                false
                            }
                            else -> false
                        }
                    }
                    
                    // Set long-click listener for copying URLs
                    setOnLongClickListener { v ->
                        val webView = v as WebView
                        val result = webView.hitTestResult
                        val data = result.extra
                        
                        if (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE || 
                            result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            if (data != null && data.isNotEmpty()) {
                                // Copy URL to clipboard
                                val clipboardManager = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                                val clip = android.content.ClipData.newPlainText("url", data)
                                clipboardManager.setPrimaryClip(clip)
                                
                                // Show toast
                                android.widget.Toast.makeText(
                                    ctx,
                                    ctx.getString(R.string.text_copied),
                                    android.widget.Toast.LENGTH_SHORT
                                ).show()
                                
                                return@setOnLongClickListener true
                            }
                        }
                        false
                    }
                    
                        webViewClient = AppDomainWebViewClient(
                            contentHash = contentHash,
                            pageFinishedCallback = onPageFinished,
                            isFirstLoad = isFirstLoad,
                            appDomainIdentifier = appDomainIdentifier,
                            token = token,
                            urlClickedStable = currentUrlClicked
                        )

                    // Load the HTML content
                    loadDataWithBaseURL(
                        "file:///android_asset/",
                        fullHtmlContent,
                        "text/html",
                        "utf-8",
                        null
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            update = { }
        )
    }
}
