package lv.inbox.v2.message

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.awaitText
import lv.inbox.v2.StubApp
import lv.inbox.v2.logInAtStub
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Opening messages from the running app's list, as Anna with the stand-in mail server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessageAppTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val stub = StubApp()
    private val server get() = stub.server

    @Before
    fun signInAsAnna() {
        // A device has an id; the folder list asks for the device's notification settings by it.
        Settings.Secure.putString(stub.context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        stub.signIn()
    }

    private fun openTheInbox() {
        stub.launch()
        rule.awaitText("Meeting on Friday")
        rule.onNodeWithText("OK").performClick()
    }

    /** The views of the activity's window, the ones inside Compose's AndroidViews among them. */
    private fun views(): List<View> {
        val all = mutableListOf<View>()
        stub.app!!.onActivity { a ->
            fun walk(v: View) { all += v; (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { walk(g.getChildAt(it)) } } }
            walk(a.window.decorView)
        }
        return all
    }

    private fun mailbox(path: String, method: String = "GET", body: String? = null): HttpURLConnection =
        (URL(server.url("api.mailservice.example") + "mailbox/anna@mail.example/folders/$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            setRequestProperty("Authorization", "Bearer " + logInAtStub(server, "anna@mail.example", "anna123").accessToken)
            body?.let {
                doOutput = true
                setRequestProperty("Content-Type", "multipart/form-data; boundary=b")
                outputStream.use { o -> o.write(it.toByteArray()) }
            }
        }

    /** Subject to flags of the messages in [folder] on the server. */
    private fun messages(folder: String): Map<String, String> {
        val list = JSONObject(mailbox(folder.replace("/", "%2F") + "/messages").inputStream.bufferedReader().readText()).getJSONArray("messages")
        return (0 until list.length()).associate { list.getJSONObject(it).let { m -> m.getString("subject") to m.getJSONArray("flags").toString() } }
    }

    @Test
    fun aMessageFromTheListOpensShowsItsBodyAndAttachmentAndMovesFromTheBar() {
        openTheInbox()
        rule.onNodeWithText("Meeting on Friday").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("message_attachment_section").fetchSemanticsNodes().isNotEmpty() }
        val onScreen = hasAnyAncestor(hasTestTag("message_view_screen"))
        rule.onNode(hasText("Meeting on Friday") and onScreen).assertExists()
        rule.onNode(hasText("Jānis Bērzs") and onScreen).assertExists()
        // The attachment's name is a TextView, the body is HTML given to a WebView.
        val views = views()
        assertTrue(views.any { it is TextView && it.text.toString() == "agenda.txt" })
        val webView = views.filterIsInstance<WebView>().single()
        val body = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(body, body.contains("can we meet on Friday at 10:00? The agenda is attached."))
        awaitOnMain({ messages("INBOX") }) { "SEEN" in messages("INBOX").getValue("Meeting on Friday") }

        rule.onNodeWithTag("message_more").performClick()
        rule.onNodeWithTag("message_more_move").performClick()
        rule.onNode(hasText("Lists") and hasAnyAncestor(isDialog())).performClick()
        // The move runs on the main looper, which Compose's waitUntil leaves alone under Robolectric.
        awaitOnMain({ messages("INBOX/lists") }) { "Meeting on Friday" in messages("INBOX/lists") }
        assertEquals(setOf("Welcome to your mailbox"), messages("INBOX").keys)
        rule.onNodeWithTag("home_list_screen").assertExists()
    }

    @Test
    fun aDraftFromTheDraftsFolderOpensInCompose() {
        val draft = "--b\r\nContent-Disposition: form-data; name=subject\r\n\r\nUnfinished\r\n" +
            "--b\r\nContent-Disposition: form-data; name=\"to[0]\"\r\n\r\nJānis Bērzs <berzs@mail.example>\r\n--b--\r\n"
        assertEquals(200, mailbox("INBOX%2Fdraft/messages", "POST", draft).responseCode)
        openTheInbox()
        rule.onNodeWithTag("search_bar_menu").performClick()
        rule.awaitText("Drafts")
        rule.onNodeWithText("Drafts").performClick()
        rule.awaitText("Unfinished")
        rule.onNodeWithText("Unfinished").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("compose_subject_field") and hasText("Unfinished")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("compose_email_chip_berzs_mail_example").assertExists()
    }
}
