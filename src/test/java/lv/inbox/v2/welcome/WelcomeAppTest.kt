/*
 * Runs the whole app under Robolectric against StubApp's server: it launches, logs in through the
 * authorize page shown in a WebView, steps through the welcome screens, and walks from the home to
 * the news, the upgrade offer and the settings. Every step goes through a few helpers. `tap` waits
 * for a tagged node and then clicks it. `awaitApp` drains the main looper on each poll.
 * `scrollTap` first scrolls whichever list holds the row. `webViews` walks the activity's view
 * tree. Device setup, such as the calendar provider, permissions or a replaced server, has to
 * happen before `stub.launch()`, because the app reads it when it starts.
 */
package lv.inbox.v2.welcome

import android.Manifest
import android.accounts.AccountManager
import android.app.Application
import android.content.ContentResolver
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import lv.inbox.mailapp.R
import lv.inbox.mailapp.sync.calendar.CalendarSyncServiceTest
import lv.inbox.v2.StubApp
import lv.inbox.v2.awaitText
import lv.inbox.v2.login.AccountManagerSingleton
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

/** The first login, the welcome flow and the screens the home offers, in the running app against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WelcomeAppTest {
    /**
     * An empty rule, because `stub.launch()` starts the activity, not the rule; the rule only
     * finds the Compose nodes on screen.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val stub = StubApp()
    /**
     * The cast lets `shadowOf` grant permissions and read the activities the app started.
     */
    private val context = stub.context as Application
    /**
     * A getter rather than a stored value, because `stub.use` can swap the server partway through
     * a test, and each read must get the current one.
     */
    private val server get() = stub.server

    /** The pages the app's WebViews have loaded last. */
    private fun webViews(view: View = run { lateinit var v: View; stub.app!!.onActivity { v = it.window.decorView }; v }): List<WebView> =
        listOfNotNull(view as? WebView) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Waits up to 10 s for at least one node with the tag; `onNodeWithTag` then requires exactly
     * one, so a tag shown twice fails the click.
     */
    private fun tap(tag: String) {
        rule.waitUntil(10_000) { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag(tag).performClick()
    }

    /** Waits as the display runs frames (the welcome screen's delays run on Compose's clock) and the main thread its messages. */
    private fun awaitApp(condition: () -> Boolean) =
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** Scrolls the lazy list that holds the row to it, then taps it. */
    private fun scrollTap(tag: String) {
        // Tries each scrollable container in turn. `performScrollToNode` throws when the row is
        // not in that list, `runCatching` turns the throw into a failure, and `firstOrNull` stops
        // at the first list that scrolled.
        val lists = rule.onAllNodes(hasScrollToNodeAction())
        (0 until lists.fetchSemanticsNodes().size).firstOrNull { runCatching { lists[it].performScrollToNode(hasTestTag(tag)) }.isSuccess }
        // Runs even if no list scrolled; the tap then still waits for the row and fails after 10 s
        // if it never appears.
        tap(tag)
    }

    @Test
    fun theFirstLoginCreatesTheAccountAndTheWelcomeFlowTurnsCalendarSyncOnAndLeadsToTheMessageListAndTheNews() {
        // A device with a calendar provider, whose calendar permissions the user has granted.
        Robolectric.setupContentProvider(CalendarSyncServiceTest.CalendarProvider::class.java, CalendarContract.AUTHORITY)
        // Granted before launch, so the app already holds both calendar permissions when the
        // calendar step turns sync on.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        stub.launch()
        tap("log_in")
        rule.waitForIdle()
        // `single()` also asserts that the login tap opened exactly one WebView.
        val view = webViews().single()
        val authorize = shadowOf(view).lastLoadedUrl
        assertTrue(authorize, authorize.startsWith(server.url("login.mailhost.example") + "oauth2/authorize?"))
        // The stand-in's form posts to the page it came from, the app's state in its query, and redirects with the code.
        val form = (URL(authorize).openConnection() as HttpURLConnection).apply {
            // Redirects are not followed, so the `Location` header with the code can be read.
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("username=anna@mail.example&password=anna123".toByteArray()) }
        }
        // Reading the header sends the POST and returns the redirect target.
        val redirect = form.getHeaderField("Location")
        // The redirect URL is handed to the app's own WebViewClient as a finished page; the login
        // completes from there.
        shadowOf(view).webViewClient.onPageFinished(view, redirect)
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("welcome_get_started").fetchSemanticsNodes().isNotEmpty() }
        // `!!` fails the test if the login created no active account.
        val anna = AccountManagerSingleton.getActiveAccountOrNull()!!
        assertEquals("anna@mail.example", anna.name)
        // The welcome screen fetches the user data that the home reads, a second after it shows.
        awaitApp { AccountManager.get(context).getUserData(anna, "domain_id") != null }
        tap("welcome_get_started")
        tap("welcome_calendar_sync_allow")
        // Allowing calendar sync must set the calendar authority's automatic-sync flag on the new
        // account.
        awaitApp { ContentResolver.getSyncAutomatically(anna, CalendarContract.AUTHORITY) }
        tap("welcome_contact_sync_skip")
        tap("welcome_contact_sync_privacy_skip")
        // A message from the server's mailbox shows that the message list has loaded.
        rule.awaitText("Meeting on Friday")
        tap("changelog_ok")
        // The news button has no test tag, so it is found by its localized content description.
        rule.onNodeWithContentDescription(context.getString(R.string.news)).performClick()
        val news = server.url("news.mailportal.example") + "widget?"
        // `orEmpty()` keeps a WebView that has loaded nothing from throwing; it simply does not
        // match.
        awaitApp { webViews().any { shadowOf(it).lastLoadedUrl.orEmpty().startsWith(news) } }
    }

    @Test
    fun aNearlyFullMailboxOffersMailPlusWhichOpensTheWebOfferWithoutAStore() {
        // The server keeps its state in this directory, so the state survives when one server is
        // swapped for another.
        val data = Files.createTempDirectory("stub").toFile()
        server.close()
        // Port 0 lets the server pick a free port.
        stub.use(StubServer(0, data.toPath()))
        stub.signIn()
        // Closed again after sign-in, so the account's quota can be edited in the state file
        // before a new server reads it.
        server.close()
        val state = JSONObject(File(data, "state.json").readText())
        state.getJSONObject("accounts").getJSONObject("anna@mail.example").put("quota", 1000)
        File(data, "state.json").writeText(state.toString())
        stub.use(StubServer(0, data.toPath()))
        stub.launch()
        tap("overquota_upgrade")
        // The upgrade offer leaves the app, so the test waits for an activity start rather than a
        // screen.
        rule.waitUntil(10_000) { shadowOf(context).peekNextStartedActivity() != null }
        // `nextStartedActivity` takes the intent off the queue that the wait peeked at.
        val offer = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, offer.action)
        assertTrue(offer.dataString, offer.dataString!!.startsWith("https://billing.mailhost.example/premium/mail"))
    }

    @Test
    fun theSettingsOfferDeletingTheAccountAndFeedback() {
        // Signed in before launch, so the app opens on the home screen.
        stub.signIn()
        stub.launch()
        rule.awaitText("Meeting on Friday")
        tap("search_bar_menu")
        scrollTap("drawer_settings")
        rule.onNodeWithText(context.getString(R.string.general)).performClick()
        scrollTap("settings_delete_account")
        // Opens the confirmation input and then cancels it, so the test account is never deleted.
        tap("delete_account_input")
        tap("delete_account_cancel")
        tap("settings_back")
        rule.onNodeWithText(context.getString(R.string.feedback)).performClick()
        // No assertion follows; the test passes if every tagged control appears and accepts a tap.
        tap("feedback_text_field")
    }
}
