/*
 * Checks the open-message screen in the running app under Robolectric with native graphics:
 * swiping between messages, the header's chips and copy actions, and the spam warning on a blocked
 * sender's message. Each test first sets up server state directly over HTTP through api and inbox,
 * then opens the inbox through the Compose UI. Node searches are limited to the message view
 * screen and retried for up to ten seconds, because the app loads data asynchronously. Both rules
 * share one StubApp, whose server the app and these helpers both reach, and the @Before signs in
 * before any test opens the inbox.
 */
package lv.inbox.v2.message

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.v2.StubApp
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.giveTheDeviceAnId
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.openTheInbox
import lv.inbox.v2.serverMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The open message's pager, header and warnings in the running app, as Anna with the stand-in mail server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessageHeaderAppTest {
    /**
     * The empty rule attaches to the activity the app launches itself instead of hosting content
     * of the test's own.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val stub = StubApp()
    private val server get() = stub.server
    /**
     * Matches only nodes inside the message view, so the same subject in the list beneath it does
     * not count.
     */
    private val onScreen = hasAnyAncestor(hasTestTag("message_view_screen"))

    @Before
    fun signInAsAnna() {
        // A device has an id; the folder list asks for the device's notification settings by it.
        giveTheDeviceAnId(stub.context)
        stub.signIn()
    }

    /**
     * Matches the whole text, or any part of it when substring is true.
     */
    private fun awaitOnScreen(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring) and onScreen).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for [text] on the pager's page in view (the pager also lays out the pages beside it). */
    private fun awaitInView(text: String) = rule.waitUntil(10_000) {
        // The screen's width is read on each poll, because the bounds test below needs it.
        val width = rule.onNodeWithTag("message_view_screen").fetchSemanticsNode().boundsInRoot.width
        // A node counts only if it lies wholly within 0..width, so a neighbouring page laid out at
        // a left of width or more is ignored.
        rule.onAllNodes(hasText(text) and onScreen).fetchSemanticsNodes().any { it.boundsInRoot.left >= 0f && it.boundsInRoot.right <= width }
    }

    /**
     * Throws if nothing has been copied yet, because primaryClip is then null.
     */
    private fun clipboard() = (stub.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /** A call of the stand-in mail API as [user]; [path] follows the API's root. */
    private fun api(path: String, method: String, body: String, type: String, user: String = "anna"): Int =
        (URL(server.url("api.mailservice.example") + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            // Output stays on even for an empty body, so the POST calls below still send a body
            // stream.
            doOutput = true
            setRequestProperty("Authorization", "Bearer " + logInAtStub(server, "$user@mail.example", "${user}123").accessToken)
            setRequestProperty("Content-Type", type)
            outputStream.use { it.write(body.toByteArray()) }
            // Reading responseCode is what sends the request and waits for the answer.
            responseCode
        }

    /**
     * The !! fails the test at once if no INBOX message has that subject.
     */
    private fun inbox(subject: String) = serverMessage(server, "anna", "anna123", "INBOX", subject)!!.getLong("msguid")

    @Test
    fun swipingTheOpenMessageShowsTheNextOfTheFolderAndMarksItSeen() {
        rule.openTheInbox(stub)
        rule.onNodeWithText("Meeting on Friday").performClick()
        awaitOnScreen("Meeting on Friday")
        rule.onNodeWithTag("message_view_screen").performTouchInput { swipeLeft() }
        awaitInView("Welcome to your mailbox")
        // The page that has settled for 50 ms is fetched and marked seen; the test's frame clock moves only when told.
        rule.mainClock.advanceTimeBy(100)
        // A lambda, so each poll reads the server's current flags rather than a snapshot.
        val welcome = { serverMessage(server, "anna", "anna123", "INBOX", "Welcome to your mailbox")!!.getJSONArray("flags").toString() }
        awaitOnMain(welcome) { "SEEN" in welcome() }
    }

    @Test
    fun theHeaderShowsLabelAndImportantChipsAndCopiesTheSubjectAndARecipient() {
        val meeting = inbox("Meeting on Friday")
        // One PUT per flag; the test then expects LABEL1 to appear as the "Work" chip and FLAGGED
        // as "Important".
        for (flag in listOf("LABEL1", "FLAGGED")) {
            assertEquals(200, api("mailbox/anna@mail.example/folders/INBOX/messages", "PUT",
                """{"msguids":[$meeting],"update":{"flag":{"flag":"$flag","set":true}}}""", "application/json"))
        }
        rule.openTheInbox(stub)
        // The message view is excluded here so the click lands on the list row, not on a header
        // that may already be composed.
        rule.onNode(hasText("Meeting on Friday") and hasAnyAncestor(hasTestTag("message_view_screen")).not()).performClick()
        awaitOnScreen("Work")
        awaitOnScreen("Important")

        // Clicking the header's subject copies it.
        rule.onNode(hasText("Meeting on Friday") and onScreen).performClick()
        assertEquals("Meeting on Friday", clipboard())

        // Expands the full recipient list so that each recipient becomes a clickable node.
        rule.onNode(hasContentDescription("Full list icon") and onScreen).performClick()
        val berzs = hasText("Jānis Bērzs <berzs@mail.example>") and onScreen
        rule.waitUntil(10_000) { rule.onAllNodes(berzs).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(berzs).performClick()
        // The copied text is the bare address, without the display name.
        rule.onNodeWithText("Copy address").performClick()
        assertEquals("berzs@mail.example", clipboard())
        rule.onNode(berzs).performClick()
        rule.onNodeWithText("Send message").performClick()
        // Send message must open the compose screen with this recipient already placed as a chip.
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("compose_email_chip_berzs_mail_example").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aBlockedSendersMessageWarnsAndTheWarningMovesItToSpam() {
        // Jānis writes again; then Anna blocks him from his first message, which goes to spam.
        val again = "--b\r\nContent-Disposition: form-data; name=subject\r\n\r\nAbout Friday\r\n" +
            "--b\r\nContent-Disposition: form-data; name=message\r\n\r\n<p>One more thing.</p>\r\n" +
            "--b\r\nContent-Disposition: form-data; name=\"to[0]\"\r\n\r\nanna@mail.example\r\n--b--\r\n"
        // Boundary "b" in the content type must match the delimiters in the body; this is sent as
        // the other user, addressed to the inbox owner.
        assertEquals(200, api("message/send", "POST", again, "multipart/form-data; boundary=b", user = "berzs"))
        // Blocking works from the earlier message's uid, which is looked up before that message
        // moves to spam.
        assertEquals(200, api("mailbox/anna@mail.example/folders/INBOX/messages/${inbox("Meeting on Friday")}/blockSender", "POST", "", "application/json"))
        rule.openTheInbox(stub, "About Friday")
        rule.onNodeWithText("About Friday").performClick()
        val warning = hasText("This message looks like spam. Move to spam", substring = true) and onScreen
        rule.waitUntil(10_000) { rule.onAllNodes(warning).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(warning).performClick()
        // Polls the server until the new message is in the spam folder, not merely gone from the
        // inbox.
        awaitOnMain({ serverMessage(server, "anna", "anna123", "INBOX/spam", "About Friday") }) {
            serverMessage(server, "anna", "anna123", "INBOX/spam", "About Friday") != null
        }
        // After the move, the app has left the message screen for the home list.
        rule.onNodeWithTag("home_list_screen").assertExists()
    }
}
