/*
 * Shows one top banner from the view model's banner state in a WebView sized to the available
 * width, or shows nothing when the user is excluded or the banner is missing or too large.
 * BannerListPager filters the banner, works out dp and pixel sizes from the box constraints and
 * the screen orientation, and then builds a WebView. That WebView's client passes the banner's
 * impression data to the view model when a page finishes and sends every navigation to an external
 * browser. PageIndicator and IndicatorDots draw a row of dots, with the current page's dot larger
 * and darker.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.res.Configuration
import android.os.Build
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.proxy.openBrowserAndLoadUrl

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun BannerListPager(
    messageListBannerViewModel: MessageListBannerViewModel,
    modifier: Modifier = Modifier,
    isMailPlusUser: Boolean = false,
    isEuDomain: Boolean = false,
    themeMode: String = "light",
    maxHeight: Dp? = null,
){
    val bannerState = messageListBannerViewModel.bannerState

    val context = LocalContext.current

    val banner = bannerState.value.banner?.app_top

    // Excluded users return before any layout, so the banner takes up no space at all.
    if (isMailPlusUser || isEuDomain){
        return
    }

    // A null banner or a null or empty url renders nothing, and the later banner.url!! depends on
    // this check.
    if ((banner == null) || banner.url.isNullOrEmpty()){
        return
    }

    // Only banners with both sides positive and no larger than 640x160 pass. For example, 640x160
    // is shown and 728x90 returns. The positive check also keeps the divisions below from dividing
    // by zero.
    if (banner.width > 0 && banner.height > 0
        && banner.width <= 640
        && banner.height <= 160) {
        // Supported image format
    } else {
        return
    }

    val currentHtmlUrl = bannerState.value.banner?.app_top?.url
    // Keying on the url throws away the whole subtree, WebView included, when the url changes, so
    // the factory runs again and loads the new page. Without the key, AndroidView would keep the
    // first WebView, because its factory runs only once.
    key(currentHtmlUrl) {
        val density = LocalDensity.current

        val currentConfig = LocalConfiguration.current
        val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        // A maxHeight passed by the caller is used before the configuration's screenHeightDp.
        val currentScreenHeight = maxHeight?.value ?: currentConfig.screenHeightDp.toFloat()
        // In portrait, 10000.dp works as no limit, so only the available width sets the size.
        val maxWidthConstraintDp = if (isLandscape) 560.dp else 10000.dp
        // In landscape the height is capped at 35% of the screen height, for example 400dp gives
        // 140dp.
        val maxHeightConstraintDp = if (isLandscape) (currentScreenHeight * 0.35F).dp else 10000.dp
        BoxWithConstraints(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {

            // The 32dp taken off here matches the Card's 16dp horizontal padding on each side.
            var bannerWidthDp = (maxWidth - 32.dp)

            if (bannerWidthDp >= maxWidthConstraintDp) {
                bannerWidthDp = maxWidthConstraintDp
            }

            val aspectRatio = banner.width.toFloat() / banner.height
            // Portrait keeps the banner's aspect ratio: a 640x160 banner in a 360dp box gets 328dp
            // width and 82dp height.
            var height = bannerWidthDp * (banner.height.toFloat() / banner.width)
            if (isLandscape) {
                // 35% of the screen height
                height = maxHeightConstraintDp
            }

            // In landscape the height is fixed first, and the width shrinks to height times aspect
            // when that is narrower. For example, 140dp height with a 320x160 banner gives a width
            // of 280dp.
            if (isLandscape) {
                val bannerWidthInDp = height * aspectRatio
                if (bannerWidthInDp < bannerWidthDp) {
                    bannerWidthDp = bannerWidthInDp
                }
            }

            // Pixel values are needed for the WebView's layout params and its initial scale
            // percentage.
            val bannerHeightPx = with(density) { height.toPx() }
            val bannerWidthPx = with(density) { bannerWidthDp.toPx() }

            // This percentage makes the banner's own pixel width fill the view. For example, 328dp
            // at density 3 is 984px, and 984/640*100 truncates to 153.
            val scaleToFit = ((bannerWidthPx / banner.width) * 100).toInt()

            Card(modifier = modifier
                .padding(horizontal = 16.dp)
                .width(bannerWidthDp)
                .height(height)
                .testTag("banner_list_pager")
            ) {
                AndroidView(
                    factory = {
                        WebView(it).apply {
                            // The height is fixed in pixels from the value computed when the
                            // factory runs.
                            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeightPx.toInt())
                            settings.javaScriptEnabled = true
                            settings.builtInZoomControls = false
                            settings.displayZoomControls = false
                            settings.setSupportZoom(false)
                            // With wide viewport and overview mode off, the page is laid out at
                            // the view's width, and setInitialScale sets the zoom.
                            settings.useWideViewPort = false
                            settings.loadWithOverviewMode = false
                            settings.domStorageEnabled = true

                            // Applies the dark theme to the page according to themeMode.
                            AndroidUtils.addDarkThemeWebView(settings, themeMode, context)

                            // CookieManager is a process-wide singleton, so accepting cookies here
                            // applies beyond this WebView; third-party cookies are enabled for
                            // this view only.
                            CookieManager.getInstance().setAcceptCookie(true)
                            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)

                            setInitialScale(scaleToFit)



                            // todo set webview width for make video fit exactly

                            webViewClient = object : WebViewClient() {
                                // This runs on every onPageFinished callback for this WebView, not
                                // only the first, and each time it passes the banner's impression
                                // urls and ttl.
                                override fun onPageFinished(view: WebView?, url: String?) {
                                    super.onPageFinished(view, url)
                                    messageListBannerViewModel.setLastTimeToShow(
                                        impressionUrl = banner.impression,
                                        subImpressionUrl = banner.subImpression,
                                        ttl = banner.ttl
                                    )
                                }


                                // This is the older overload. Any url opens in an external
                                // browser, exceptions are swallowed, and true is returned, so the
                                // WebView never navigates by itself.
                                @Deprecated("Use shouldOverrideUrlLoading(WebView, WebResourceRequest) instead")
                                override fun shouldOverrideUrlLoading(
                                    view: WebView?,
                                    url: String?,
                                ): Boolean {
                                    try {
                                        url?.let {
                                            openBrowserAndLoadUrl(it, context)
                                        }
                                    } catch (_: Exception) {
                                    }

                                    // return true to indicate that this application is handling linking themselves
                                    return true
                                }

                                // This is the API 24+ overload, with the same behaviour: the
                                // request url goes to the external browser and the WebView stays
                                // on the banner.
                                @TargetApi(Build.VERSION_CODES.N)
                                override fun shouldOverrideUrlLoading(
                                    view: WebView?,
                                    request: WebResourceRequest?,
                                ): Boolean {
                                    try {
                                        request?.url?.toString()?.let {
                                            openBrowserAndLoadUrl(it, context)
                                        }
                                    } catch (_: Exception) {
                                    }

                                    // return true to indicate that this application is handling linking themselves
                                    return true
                                }

                                // Load errors are ignored, and no fallback is shown in the Card.
                                override fun onReceivedError(
                                    view: WebView?,
                                    request: WebResourceRequest?,
                                    error: WebResourceError?,
                                ) {
                                }
                            }

                            // The custom User-Agent goes only with this initial request, as extra
                            // headers passed to loadUrl.
                            val headers =
                                mapOf("User-Agent" to AppConf(context).getUA())
                            loadUrl(banner.url!!, headers)
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("banner_list_webview"),
                )
            }
        }
    }
}

/**
 * One dot is drawn per page, and a pageCount of 0 gives an empty row; the same modifier is applied
 * to the row and to each dot.
 */
@Composable
fun PageIndicator(pageCount: Int, currentPage: Int, modifier: Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(pageCount) { IndicatorDots(it == currentPage, modifier) }
    }
}

@Composable
fun IndicatorDots(isSelected: Boolean, modifier: Modifier) {
    // The size moves between 10dp and 12dp with animation whenever the selection changes.
    val size = animateDpAsState(if (isSelected) 12.dp else 10.dp, label = "")

    // Both colours share the same RGB, and the unselected dot only has a lower alpha of 0xa8, so
    // it looks lighter.
    Box(
        modifier = modifier
            .padding(2.dp)
            .size(size.value)
            .clip(CircleShape)
            .background(if (isSelected) Color(0xff373737) else Color(0xa8373737))
            .testTag(if (isSelected) "banner_indicator_selected" else "banner_indicator"),
    )
}
