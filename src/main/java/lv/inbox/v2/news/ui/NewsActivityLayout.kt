/*
 * Shows a news page in a WebView built with Compose, and lets the user choose the news language
 * for an account. NewsActivityLayout builds the page address from the trimmed language, the
 * application label and the isMailPlusAccount flag, then passes it to NewsWebView. NewsWebView
 * loads that page with extra HTTP headers and covers it with a spinner while loading. A shared
 * navigator lets pull-to-refresh reload the page, and vertical drags are forwarded to the native
 * WebView by hand. NewsLanguageSelectionBottomSheet stores the chosen language as account user
 * data under "news_language" and passes it to a callback.
 */
package lv.inbox.v2.news.ui

import android.accounts.Account
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.content.Context
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import com.github.dmstocking.optional.java.util.Optional
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import lv.inbox.mailapp.R
import lv.inbox.mailapp.activity.main.LanguageContextWrapper
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.AppConfig
import lv.inbox.v2.news.NewsLanguage
import lv.inbox.v2.proxy.openBrowserAndLoadUrl

/**
 * Keeps the native WebView in state once it is created, because the scroll handler needs it to
 * read the scroll position and scroll the page; every gesture is ignored until then.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun NewsWebView(urlToRender: String) {

    val context = LocalContext.current
    // remember runs its lambda only when this call first enters composition, so the analytics
    // event is logged once each time the screen appears, not on every recomposition; the true is
    // just the value remember keeps.
    val firebaseAnalyticsInit = remember { firebaseAnalytic(); true }
    
    // Starts as true so the spinner shows before the WebView reports anything; after that it
    // follows webState.isLoading and is also cleared in onPageFinished.
    val isLoading = remember { mutableStateOf(true) }
    
    // The client id and user agent are sent as extra HTTP headers with the load of urlToRender.
    val headerList = mapOf(
        "X-Client-Id" to AndroidUtils.getId(context),
        "User-Agent" to AppConf(context).ua
    )
    
    val webState = rememberWebViewState(urlToRender, additionalHttpHeaders = headerList)
    // Keyed on webState.isLoading, so the effect restarts on each change and copies it; a reload
    // turns the spinner back on and a finished load turns it off.
    LaunchedEffect(webState.isLoading) {
        isLoading.value = webState.isLoading
    }

    // The same navigator is given to the WebView and used in onRefresh, so a pull reloads the page
    // that is showing.
    val webViewNavigator = rememberWebViewNavigator()
    // refreshing is fixed at false, so the pull indicator springs back at once and the spinner
    // overlay shows the progress of the reload instead.
    val pullRefreshState = rememberPullRefreshState(refreshing = false, onRefresh = {
        try {
            webViewNavigator.reload()
        } catch (ex: Exception) {
            println()
        }
    }
    )

    // Stays null until onCreated hands over the native view.
    val webView: MutableState<WebView?> = remember {
        mutableStateOf(null)
    }
    // Built once per composition entry. Only on API levels 24 and 25 does the client also answer
    // certificate errors; both variants share the same link, page-finished and HTTP-error
    // handling.
    val webViewClient = remember {
        if (Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25) object :
            AccompanistWebViewClient() {
            override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler?, error: SslError?
            ) {
                // Reject pages with certificate errors
                handler?.cancel();
            }

            // Returning true stops the WebView from following any link or navigation the page
            // starts, and the URL opens in an external browser instead. Server redirects are
            // followed in the WebView. The first load of urlToRender comes from loadUrl and does
            // not pass through here.
            override fun shouldOverrideUrlLoading(
                webView: WebView?, request: WebResourceRequest?
            ): Boolean {
                // The SDK check guards isRedirect, which the platform added in API level 24.
                if (Build.VERSION.SDK_INT >= 24 && request?.isRedirect == true) return false
                // A null request opens nothing, yet true is still returned, so the WebView does
                // not navigate.
                request?.let { openBrowserAndLoadUrl(it.url.toString(), context) }
                return true; // Return true to indicate that the click event is handled
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }

            // Clears the spinner as soon as a page finishes, alongside the copy from webState in
            // the LaunchedEffect above.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                isLoading.value = false
            }

            // HTTP error responses get no handling here and do not change isLoading.
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
            }

        } else object : AccompanistWebViewClient() {
            /**
             * Same rules as the API 24/25 client: redirects stay in the WebView, and every other
             * navigation goes to the external browser.
             */
            override fun shouldOverrideUrlLoading(
                webView: WebView?, request: WebResourceRequest?
            ): Boolean {
                if (Build.VERSION.SDK_INT >= 24 && request?.isRedirect == true) return false
                request?.let { openBrowserAndLoadUrl(it.url.toString(), context) }
                return true; // Return true to indicate that the click event is handled
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                isLoading.value = false
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
            }

        }
    }

    val chromeClient = remember {
        object : AccompanistWebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
            }
        }
    }

    DisposableEffect(urlToRender) {
        onDispose {
        }
    }
    
    // pullRefresh on the parent receives the scroll distance the WebView's scrollable leaves
    // unused, so pulling down starts a refresh only once the page is at its top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pullRefresh(pullRefreshState)
            .testTag("news_webview_container"),
        contentAlignment = Alignment.TopStart
    ) {
        WebView(
            state = webState, modifier = Modifier
                .fillMaxSize()
                .testTag("news_webview")
                .scrollable(
                    state = rememberScrollableState { delta ->
                        if (webView.value != null) {
                            // Compose gives a positive delta for a downward drag, but a WebView
                            // scrolls up with a negative y, hence the sign flip. For example, a
                            // drag of +30 with scrollY 10 gives -30, which is limited to -10; the
                            // page scrolls to its top, 10 is reported as used, and the remaining
                            // 20 is left for pull-to-refresh.
                            val invertedDelta = -delta;
                            val allowedDelta = when {
                                invertedDelta < 0 -> invertedDelta.coerceAtLeast(-webView.value!!.scrollY.toFloat());
                                // For an upward drag, such as -30 giving +30, the whole amount is
                                // passed on while the page can still scroll down; at the bottom, 0
                                // is used.
                                invertedDelta > 0 && webView.value!!.canScrollVertically(1) -> invertedDelta;
                                else -> 0f;
                            };

                            // The result is negated back into Compose's sign so that it reports
                            // how much of the delta was used.
                            webView.value!!.scrollBy(0, allowedDelta.roundToInt());

                            -allowedDelta;
                        } else {
                            0f;
                        };
                    }, orientation = Orientation.Vertical
                ), captureBackPresses = false, navigator = webViewNavigator, onCreated = { nativeWebView ->
                webView.value = nativeWebView;
                nativeWebView.settings.javaScriptEnabled = true;
                nativeWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                nativeWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }, client = remember { webViewClient }, chromeClient = remember { chromeClient }
        )
        
        // The overlay fills the whole box with the background colour, so the page stays hidden
        // until loading ends.
        if (isLoading.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(48.dp)
                        .testTag("news_loading"),
                    color = Color(0xFFCC0717)
                )
            }
        }
        
        // Aligned to the top centre over the WebView; it only follows the pull gesture, since
        // refreshing is always false.
        PullRefreshIndicator(
            refreshing = false, state = pullRefreshState, modifier = Modifier.align(alignment = Alignment.TopCenter)
        )

    }
}

@SuppressLint("SuspiciousIndentation", "CoroutineCreationDuringComposition", "UnusedBoxWithConstraintsScope")
@Composable
fun NewsActivityLayout(isMailPlusAccount: Boolean, newsLanguage: String) {
    val context = LocalContext.current;

    // Keyed on both parameters, so the address is rebuilt only when one of them changes. For
    // example, newsLanguage " lv " is sent as "lv", the domain parameter is the application label
    // from getApplicationName, and a true isMailPlusAccount appends is_mail_plus=true;
    // AppConfig.url gets the whole string.
    val newsURL = remember(newsLanguage, isMailPlusAccount) {
            AppConfig.url("https://news.mailportal.example/widget?" + "language=" + newsLanguage.trim() + "&" +
                    "domain=" + getApplicationName(context) + if (isMailPlusAccount) {
                "&is_mail_plus=true";
            } else "")
    }

    NewsWebView(newsURL);
}

/**
 * Lists every NewsLanguage entry as a radio row and marks the stored or default language. A tap
 * saves the choice to the account, updates the mark and reports the languageSymbol through
 * onLanguageSelected.
 */
@Composable
fun NewsLanguageSelectionBottomSheet(
    account: Account,
    themeMode: String,
    onLanguageSelected: (String) -> Unit
) {
    val composableScope = rememberCoroutineScope()
    val context = LocalContext.current;

    var activeLanguage: String?;
    // The default comes from the system locale's language: an empty value becomes "en", and "et"
    // is written as "ee" before it is compared with each languageSymbol.
    activeLanguage = LanguageContextWrapper.systemLocal(context.resources.configuration).language;

    if (activeLanguage.isNullOrEmpty()) {
        activeLanguage = "en";
    };

    if (activeLanguage == "et") {
        activeLanguage = "ee";
    };

    // A value stored for the account takes priority, and the locale default is used only when none
    // is stored. remember has no keys, so AccountManager is read once each time the sheet enters
    // composition.
    val language = remember {
        mutableStateOf(Optional.ofNullable(AccountManager.get(context).getUserData(account, "news_language")).orElse(activeLanguage))
    }

    JetPackComposeTheme(themeMode) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(LocalAppCustomResources.current.lightModeFillSecondary))
                .testTag("news_language_sheet"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(15.dp))

            Text(
                text = stringResource(R.string.news_language),
                modifier = Modifier
                    .padding(start = 16.dp, top = 1.dp, bottom = 1.dp),
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight(500),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.15.sp,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
                overflow = TextOverflow.Ellipsis,
            )

            // The row click and the radio click run the same three steps: store the symbol, move
            // the selection and call back.
            for (newsLang in NewsLanguage.entries.toTypedArray()) {
                        Row(
                            modifier = Modifier
                                .height(50.dp)
                                .testTag("news_language_${newsLang.languageSymbol}")
                                .clickable {
                                    // The symbol is written to the account before the callback
                                    // runs, so a reader of "news_language" inside
                                    // onLanguageSelected already sees the new value.
                                    AccountManager
                                        .get(context)
                                        .setUserData(account, "news_language", newsLang.languageSymbol);
                                    language.value = newsLang.languageSymbol;
                                    // The callback runs in the sheet's remembered coroutine scope,
                                    // which is cancelled when the sheet leaves composition.
                                    composableScope.launch {
                                        onLanguageSelected(newsLang.languageSymbol);
                                    }
                                },
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = language.value == newsLang.languageSymbol,
                                onClick = {
                                    AccountManager
                                        .get(context)
                                        .setUserData(account, "news_language", newsLang.languageSymbol);
                                    language.value = newsLang.languageSymbol;
                                    composableScope.launch {
                                        onLanguageSelected(newsLang.languageSymbol);
                                    }
                                },
                                colors = RadioButtonDefaults.colors(
                                    selectedColor = Color(0xFFCC0717),
                                    unselectedColor = Color(0xFF8E8E93)
                                )
                            );

                            Text(
                                text = newsLang.languageName,
                                color = Color( LocalAppCustomResources.current.lightModeLabelPrimary),
                                fontSize = 18.sp,
                                fontWeight = FontWeight(400),
                                fontFamily = FontFamily.Default,
                                letterSpacing = 0.02.sp,
                                lineHeight = 22.sp,
                            )
                        }
            }
        }
    }
}


/**
 * A labelRes of 0 means the label has no string resource, so the plain nonLocalizedLabel is used;
 * otherwise the label is read in the context's current language.
 */
private fun getApplicationName(context: Context): String {
    val applicationInfo = context.applicationInfo
    val labelRes = applicationInfo.labelRes
    return if (labelRes == 0) {
        applicationInfo.nonLocalizedLabel.toString()
    } else {
        context.getString(labelRes)
    }
}

/**
 * Logs a screen_view event with a fixed screen name and class through Firebase Analytics.
 */
fun firebaseAnalytic() {
    Firebase.analytics.logEvent(
        "screen_view", bundleOf(
            "screen_name" to "OnNewsClickLoad",
            "screen_class" to "OnNewsClickLoad"
        )
    )
}
