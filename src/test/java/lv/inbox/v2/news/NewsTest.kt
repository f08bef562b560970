/*
 * Renders NewsActivityLayout in a ComponentActivity under Robolectric, finds the WebView it
 * creates and checks the URL and headers it loaded. It then drives the WebView's client with
 * hand-made requests: a user's link must start a browser intent, and a redirect must stay in the
 * view. The rule chain registers the activity with the package manager before the compose rule
 * launches it.
 */
package lv.inbox.v2.news

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import lv.inbox.v2.news.ui.NewsActivityLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The news screen: the news list page of the stand-in in the chosen language, links open in the browser. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Not a rule by itself; it runs inside rules, after the activity is registered.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    @Before
    fun setUp() {
        // The expected URL prefix below is built from this address.
        System.setProperty("inbox.server", "http://127.0.0.1:8080")
    }

    @After
    fun tearDown() = System.clearProperty("inbox.server").let {}

    /**
     * Depth-first search of the view tree from the window's decor view, returning the first
     * WebView found or null.
     */
    private fun webView(view: View = compose.activity.window.decorView): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun theNewsListLoadsInTheChosenLanguageAndALinkOpensInTheBrowser() {
        compose.setContent { NewsActivityLayout(isMailPlusAccount = true, newsLanguage = "lv") }
        compose.waitForIdle()
        val view = webView()!!
        val url = shadowOf(view).lastLoadedUrl
        // The URL is the server address followed by the news host's widget path, with the language
        // lv and then a domain parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/news.mailportal.example/widget?language=lv&domain="))
        assertTrue(url, url.endsWith("&is_mail_plus=true"))
        // Only the header's presence is checked, not its value.
        assertTrue(shadowOf(view).lastAdditionalHttpHeaders.containsKey("X-Client-Id"))
        // A link the user tapped: a main-frame GET with a gesture and no redirect.
        val link = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("https://news.mailportal.example/story/1")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the WebView does not load the link itself.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, link))
        // nextStartedActivity returns the intent the link started.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://news.mailportal.example/story/1", opened.dataString)
        // A server redirect of the list's own load stays in the WebView.
        val redirect = object : WebResourceRequest by link { override fun isRedirect() = true }
        assertFalse(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, redirect))
        // Null confirms that no browser intent was started this time.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
