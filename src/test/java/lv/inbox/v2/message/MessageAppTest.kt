package lv.inbox.v2.message

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.awaitText
import lv.inbox.v2.StubApp
import lv.inbox.v2.giveTheDeviceAnId
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.openTheInbox
import lv.inbox.v2.serverMessage
import lv.inbox.v2.viewsIn
import lv.inbox.v2.settings.SettingsDataStoreImpl
import lv.inbox.v2.sync.envelopes.DeleteSuppressionStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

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
        giveTheDeviceAnId(stub.context)
        stub.signIn()
    }

    /** The views of the activity's window, the ones inside Compose's AndroidViews among them. */
    private fun views(): List<View> {
        var all = emptyList<View>()
        stub.app!!.onActivity { all = viewsIn(it.window.decorView) }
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
        rule.openTheInbox(stub)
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
        // Open on the attachment's sheet hands the downloaded file to a viewer through the file provider.
        rule.onNodeWithTag("message_attachment_item_agenda_txt").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("message_attachment_open").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("message_attachment_open").performClick()
        passOnMain(300)
        val started = mutableListOf<Intent>()
        awaitOnMain({ started }) { started.addAll(generateSequence { shadowOf(stub.context as Application).nextStartedActivity }); started.any { it.action == Intent.ACTION_VIEW } }
        val uri = started.single { it.action == Intent.ACTION_VIEW }.data.toString()
        assertTrue(uri, uri.matches(Regex("content://lv.inbox.mailapp.fileprovider/cache/INBOX_\\d+_\\d+_agenda.txt")))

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
        rule.openTheInbox(stub)
        rule.onNodeWithTag("search_bar_menu").performClick()
        rule.awaitText("Drafts")
        rule.onNodeWithText("Drafts").performClick()
        rule.awaitText("Unfinished")
        rule.onNodeWithText("Unfinished").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("compose_subject_field") and hasText("Unfinished")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("compose_email_chip_berzs_mail_example").assertExists()
    }

    /** Runs the main looper with its clock moved on by [ms], as the time passes on a device. */
    private fun passOnMain(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openMessage(subject: String) {
        rule.awaitText(subject)
        rule.onNodeWithText(subject).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("message_reply").fetchSemanticsNodes().isNotEmpty() }
    }

    /** Jānis sends Anna a message through the stand-in's send API. */
    private fun janisSends(subject: String, html: String, cc: String? = null) {
        val send = (URL(server.url("api.mailservice.example") + "message/send").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Authorization", "Bearer " + logInAtStub(server, "berzs@mail.example", "berzs123").accessToken)
            setRequestProperty("Content-Type", "multipart/form-data; boundary=b")
            outputStream.use { o ->
                o.write(("--b\r\nContent-Disposition: form-data; name=subject\r\n\r\n$subject\r\n" +
                    "--b\r\nContent-Disposition: form-data; name=message\r\n\r\n$html\r\n" +
                    "--b\r\nContent-Disposition: form-data; name=\"to[0]\"\r\n\r\nAnna Ozola <anna@mail.example>\r\n" +
                    (cc?.let { "--b\r\nContent-Disposition: form-data; name=\"cc[0]\"\r\n\r\n$it\r\n" } ?: "") + "--b--\r\n").toByteArray())
            }
        }
        assertEquals(200, send.responseCode)
    }

    @Test
    fun replyReplyAllAndForwardFromTheBarOpenComposeWithTheMessage() {
        // Jānis writes to Anna with Pēteris in Cc.
        janisSends("Plans", "<p style=\"font-size: 20px\">Plans for May</p>", "Pēteris Kalns <peteris@other.example>")
        rule.openTheInbox(stub)
        openMessage("Plans")
        // The body keeps the sender's inline style as written.
        fun bodies() = views().filterIsInstance<WebView>().mapNotNull { shadowOf(it).lastLoadDataWithBaseURL?.data }
        awaitOnMain({ bodies() }) { rule.mainClock.advanceTimeByFrame(); bodies().any { "Plans for May" in it } }
        assertTrue(bodies().toString(), bodies().any { "<p style=\"font-size: 20px\">Plans for May" in it })
        fun composeFrom(row: String, subject: String) {
            rule.onNodeWithTag("message_reply").performClick()
            // The sheet's rows join the merged tree once it has come up.
            rule.waitUntil(10_000) { rule.onAllNodesWithTag(row).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithTag(row).performClick()
            // Compose fills in the subject once it has the message, on the main looper, which Compose's waitUntil leaves alone.
            awaitOnMain({ subject }) { rule.mainClock.advanceTimeByFrame(); rule.onAllNodes(hasTestTag("compose_subject_field") and hasText(subject)).fetchSemanticsNodes().isNotEmpty() }
        }
        fun backToTheMessage() {
            rule.onNodeWithTag("compose_menu_back").performClick()
            rule.onNodeWithTag("compose_back_discard").performClick()
            rule.waitUntil(10_000) { rule.onAllNodesWithTag("message_reply").fetchSemanticsNodes().isNotEmpty() }
        }
        composeFrom("reply_sheet_reply", "Re: Plans")
        rule.onNode(hasTestTag("compose_email_chip_berzs_mail_example") and hasAnyAncestor(hasTestTag("compose_auto_email_field_to"))).assertExists()
        rule.onNodeWithTag("compose_email_chip_peteris_other_example").assertDoesNotExist()
        backToTheMessage()
        composeFrom("reply_sheet_reply_all", "Re: Plans")
        rule.onNode(hasTestTag("compose_email_chip_berzs_mail_example") and hasAnyAncestor(hasTestTag("compose_auto_email_field_to"))).assertExists()
        rule.onNode(hasTestTag("compose_email_chip_peteris_other_example") and hasAnyAncestor(hasTestTag("compose_auto_email_field_cc"))).assertExists()
        rule.onNodeWithTag("compose_email_chip_anna_mail_example").assertDoesNotExist()
        backToTheMessage()
        composeFrom("reply_sheet_forward", "Fwd: Plans")
        rule.onNodeWithTag("compose_email_chip_berzs_mail_example").assertDoesNotExist()
    }

    @Test
    fun theListsSwipeMarksReadThenUnreadAndOneTapLabelsTwoSelectedMessages() {
        janisSends("Plans", "<p>Plans for May</p>")
        janisSends("Dinner", "<p>Dinner at seven</p>")
        val (plans, dinner) = listOf("Plans", "Dinner").map { serverMessage(server, "anna", "anna123", "INBOX", it)!!.getLong("msguid") }
        assertEquals(200, mailbox("INBOX/messages", "PUT", """{"msguids":[$dinner],"update":{"flag":{"flag":"LABEL1","set":true}}}""").responseCode)
        rule.openTheInbox(stub, "Plans")
        // The list's sync on resume ends first: the list it reads back would replace the swiped flags.
        var list: EnvelopeListViewModel? = null
        stub.app!!.onActivity { list = ViewModelProvider(it as ComponentActivity)[EnvelopeListViewModel::class.java] }
        awaitOnMain({ list!!.syncJob }) { list!!.syncJob?.isActive == false }
        val flags = { messages("INBOX") }
        rule.onNodeWithTag("envelope_card_$plans").performTouchInput { swipeRight() }
        // The user swipes again once the row shows read: the list holds the flag, on the server too.
        awaitOnMain(flags) { "SEEN" in flags().getValue("Plans") && list!!.envelopeListState.value.envelopeList.any { it.msguid == plans && "SEEN" in it.flags } }
        // The list redraws the read row in the next frames; the test's frame clock moves only when told.
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithTag("envelope_card_$plans").performTouchInput { swipeRight() }
        awaitOnMain(flags) { "SEEN" !in flags().getValue("Plans") }

        // Plans (no label) and Dinner (Work) selected: one tap on Work labels both, in the list and on the server.
        rule.onNodeWithTag("envelope_card_$plans").performTouchInput { longClick() }
        rule.onNodeWithTag("envelope_card_$dinner").performClick()
        rule.onNodeWithTag("message_option_mark_as").performClick()
        rule.onNodeWithTag("mark_as_label_work").performClick()
        rule.waitUntil(10_000) { listOf(plans, dinner).all { rule.onAllNodes(hasText("Work") and hasAnyAncestor(hasTestTag("envelope_card_$it"))).fetchSemanticsNodes().isNotEmpty() } }
        awaitOnMain(flags) { listOf("Plans", "Dinner").all { "LABEL1" in flags().getValue(it) } }
    }

    @Test
    fun theBarMarksImportantLabelledAndUnreadAndDeletesWithUndo() {
        rule.openTheInbox(stub)
        openMessage("Meeting on Friday")
        val meeting = { messages("INBOX").getValue("Meeting on Friday") }
        awaitOnMain(meeting) { "SEEN" in meeting() }
        fun markAs(tag: String) {
            rule.onNodeWithTag("message_mark_as").performClick()
            rule.onNodeWithTag(tag).performClick()
        }
        markAs("mark_as_bit_flag_flagged")
        awaitOnMain(meeting) { "FLAGGED" in meeting() }
        markAs("mark_as_label_work")
        awaitOnMain(meeting) { "LABEL1" in meeting() }
        markAs("mark_as_bit_flag_unseen")
        awaitOnMain(meeting) { "SEEN" !in meeting() }

        // The server's delete waits out the five seconds of the undo, on the clock and on the main looper.
        fun afterTheUndoWindow() {
            Thread.sleep(5_500)
            passOnMain(6_000)
        }
        rule.onNodeWithTag("message_delete").performClick()
        rule.awaitText("Message deleted")
        rule.onNodeWithText("Undo").performClick()
        afterTheUndoWindow()
        assertTrue(messages("INBOX").containsKey("Meeting on Friday"))
        Espresso.pressBack()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Meeting on Friday") and hasAnyAncestor(hasTestTag("home_list_screen"))).fetchSemanticsNodes().isNotEmpty() }

        openMessage("Meeting on Friday")
        val uid = serverMessage(server, "anna", "anna123", "INBOX", "Meeting on Friday")!!.getLong("msguid")
        rule.onNodeWithTag("message_delete").performClick()
        rule.awaitText("Message deleted")
        afterTheUndoWindow()
        awaitOnMain({ messages("INBOX") }) { "Meeting on Friday" !in messages("INBOX") }
        // The app hides a deleted uid for 30 s more, and the next test's new mailbox has a message under it.
        DeleteSuppressionStore.clear("anna@mail.example", "INBOX", uid)
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class, LoadingWebView::class])
    fun aSpamMessageShowsTheQuotaBannerThenTheBarShowsImagesPrintsBlocksTheSenderAndTakesItOutOfSpam() {
        // Anna has turned images off in the settings.
        runBlocking { SettingsDataStoreImpl(stub.context).saveShowImage(false) }
        rule.openTheInbox(stub)
        rule.onNodeWithTag("search_bar_menu").performClick()
        rule.awaitText("Spam")
        rule.onNodeWithText("Spam").performClick()
        openOffers()
        // From outside the mail domain: the full-screen quota banner (the ad server's app_mquota page) shows until its page closes its window.
        awaitOnMain({ windowViews() }) { rule.onAllNodesWithTag("full_screen_banner_webview").fetchSemanticsNodes().isNotEmpty() }
        awaitOnMain({ windowViews().filterIsInstance<WebView>().map { shadowOf(it).lastLoadedUrl } }) { bannerWebView() != null }
        val banner = bannerWebView()!!
        rule.runOnUiThread { shadowOf(banner).webChromeClient.onCloseWindow(banner) }
        awaitOnMain({ windowViews() }) { rule.onAllNodesWithTag("full_screen_banner_dialog").fetchSemanticsNodes().isEmpty() }
        // The body's WebView loads no images until they are asked for; then a new one does.
        fun body() = views().filterIsInstance<WebView>().last()
        rule.waitUntil(10_000) { views().any { it is WebView } }
        assertFalse(body().settings.loadsImagesAutomatically)
        rule.onNodeWithTag("message_more").performClick()
        rule.onNodeWithTag("message_more_show_remote_images").performClick()
        rule.waitUntil(10_000) { body().settings.loadsImagesAutomatically }
        rule.onNodeWithTag("message_more").performClick()
        rule.onNodeWithTag("message_more_show_remote_images").assertDoesNotExist()
        // Print lays the message out in a WebView of its own and hands it to the print service once loaded.
        LoadingWebView.finishPageLoads = true
        rule.onNodeWithTag("message_more_print").performClick()
        awaitOnMain({ RecordingPrintManager.jobs }) { RecordingPrintManager.jobs == listOf("inbox_pdf") }
        LoadingWebView.finishPageLoads = false

        rule.onNodeWithTag("message_more").performClick()
        rule.onNodeWithText("Block sender").performClick()
        val offers = { serverMessage(server, "anna", "anna123", "INBOX/spam", "Your weekly offers", full = true) }
        awaitOnMain(offers) { offers()?.getJSONArray("attributes")?.toString()?.contains("blacklisted") == true }
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("home_list_screen").fetchSemanticsNodes().isNotEmpty() }

        openOffers()
        rule.onNodeWithTag("message_more").performClick()
        rule.onNodeWithText("Not spam").performClick()
        awaitOnMain({ messages("INBOX") }) { "Your weekly offers" in messages("INBOX") }
        assertFalse("Your weekly offers" in messages("INBOX/spam"))
    }

    /** The shop's message, the last of the spam list, half under the bottom bar: tapped at its top edge. */
    private fun openOffers() {
        rule.awaitText("Your weekly offers")
        rule.onNodeWithText("Your weekly offers").performTouchInput { click(topCenter + Offset(0f, 4f)) }
        rule.waitUntil(30_000) { rule.onAllNodesWithTag("message_reply").fetchSemanticsNodes().isNotEmpty() }
    }

    /** The views of every window, dialogs' among them (the window manager's list). */
    private fun windowViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return roots.filterIsInstance<View>().flatMap(::viewsIn)
    }

    private fun bannerWebView() = windowViews().filterIsInstance<WebView>()
        .firstOrNull { shadowOf(it).lastLoadedUrl?.contains("/banner/app_mquota") == true }
}

/** Android's print service, which Robolectric leaves out: the jobs handed to it. */
@Implements(PrintManager::class)
class RecordingPrintManager {
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
        jobs += printJobName
        return null
    }

    companion object {
        val jobs = mutableListOf<String>()
    }
}

/** WebViews whose pages finish loading while [finishPageLoads] holds, as on a device (Robolectric's report no page load by default). */
@Implements(WebView::class)
class LoadingWebView : ShadowWebView() {
    @Implementation
    public override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        if (finishPageLoads) performSuccessfulPageLoadClientCallbacks()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    companion object {
        var finishPageLoads = false
    }
}
