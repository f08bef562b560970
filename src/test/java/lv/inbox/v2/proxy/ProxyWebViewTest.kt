/*
 * Renders ProxyWebView in a bare ComponentActivity under Robolectric and calls its WebViewClient
 * by hand to check which URLs stay in the sheet, which leave the app, and when the close callback
 * runs. The rule chain registers the host activity before the compose rule launches it. show sets
 * the content and waits for idle. webView searches the decor view tree for the WebView, and
 * request builds the main-frame GET that the client callbacks take. The closed counter goes up on
 * each call of the close lambda, so the tests can tell whether the sheet asked to close.
 */
package lv.inbox.v2.proxy

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import lv.inbox.v2.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The link proxy sheet: a tapped link opens the proxy page, which hands the link on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProxyWebViewTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Not annotated as a rule itself: it only runs inside the chain below, so the activity
     * registration in the outer rule happens before this rule starts its activity.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()

    // The app's manifest is not merged with the test library's, which declares the host activity.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Without this registration the package manager cannot resolve ComponentActivity, and
            // the compose rule fails to launch its host.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    /**
     * The test expects the loaded URL to be this value followed by "&language=lv", so the page
     * address must already carry a query for the appended parameter to be well formed.
     */
    private val proxyPage = AppConfig.url("https://mail.example/link-proxy?url=aHR0cHM6Ly9leGFtcGxlLm9yZy9h")
    /**
     * Counts calls of the close lambda passed to ProxyWebView; a value of 1 means the sheet asked
     * to close exactly once.
     */
    private var closed = 0

    /**
     * A null token is passed straight through, which is the case the second test covers with its
     * own content instead of this helper.
     */
    private fun show(link: String, token: String?) {
        compose.setContent {
            ProxyWebView("light", app, "lv", proxyPage, link, token) { closed++ }
        }
        compose.waitForIdle()
    }

    /**
     * Depth-first search over the view tree that returns the first WebView found, or null when
     * none is composed, as happens while the token is missing.
     */
    private fun webView(view: View = compose.activity.window.decorView): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /**
     * A hasGesture main-frame GET with no headers; callers that need a sub-resource request
     * override isForMainFrame, as the image request below does.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun aLinkOpensTheProxyPageInTheUsersLanguageAndCloseAndRedirectHandsTheLinkOn() {
        show("https://example.org/a", "token-1")
        val view = webView()!!
        // The language passed to ProxyWebView ("lv") is added as an extra query parameter after
        // the page's own.
        assertEquals("$proxyPage&language=lv", shadowOf(view).lastLoadedUrl)
        // The token is stored as the cookie "at" and read back for the provider's link-proxy
        // address with its '?' removed, so this checks which URL the cookie is set for, not only
        // its value.
        assertEquals("at=token-1", CookieManager.getInstance().getCookie(
            AppConfig.url("https://mail.provider.example/link-proxy?url=").filterNot { it == '?' }))

        // A page link without a marker stays put; the markers open the tapped link elsewhere.
        val client = shadowOf(view).webViewClient
        // Returning true means the WebView does not load the URL, and the null check that follows
        // shows that no activity was started for it either.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://mail.example/other")))
        assertNull(shadowOf(app).nextStartedActivity)
        // A failed image of the page leaves the screen open.
        val image = object : WebResourceRequest by request("https://mail.example/logo.png") { override fun isForMainFrame() = false }
        // A failed response for a request that is not the main frame must neither start an
        // activity nor close the sheet; a null response is enough for the client.
        client.onReceivedHttpError(view, image, null)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(0, closed)
        // The fragment marker makes the client open the originally tapped link with ACTION_VIEW
        // and call the close lambda, which the next asserts check.
        client.shouldOverrideUrlLoading(view, request("https://mail.example/link-proxy#closeandredirect"))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/a", opened.dataString)
        assertEquals(1, closed)
    }

    @Test
    fun withoutATokenNothingShowsAndAMailtoLinkGoesToAnotherApp() {
        // Held in Compose state so that changing it later recomposes the same ProxyWebView with a
        // token.
        val token = mutableStateOf<String?>(null)
        compose.setContent {
            ProxyWebView("light", app, "lv", proxyPage, "mailto:berzs@mail.example", token.value) { closed++ }
        }
        compose.waitForIdle()
        // With no token nothing is composed and nothing is started; the sheet waits for the token.
        assertNull(webView())
        assertNull(shadowOf(app).nextStartedActivity)

        // Setting the token recomposes the sheet; a mailto link then goes straight to another app
        // through an activity start, without a WebView ever appearing, and the sheet closes once.
        token.value = "token-1"
        compose.waitForIdle()
        assertEquals("mailto:berzs@mail.example", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(1, closed)
        assertNull(webView())
    }
}
