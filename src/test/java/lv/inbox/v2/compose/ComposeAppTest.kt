package lv.inbox.v2.compose

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import lv.inbox.mailapp.activity.compose.InboxRichEditor
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.StubApp
import lv.inbox.v2.serverMessage
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Writing a message in the running app, from the home screen's compose button to the stand-in mail server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposeAppTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val stub = StubApp()

    @Before
    fun openCompose() {
        stub.signIn()
        val app = stub.launch()
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("changelog_ok").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("changelog_ok").performClick()
        rule.onNodeWithTag("home_compose_fab").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("compose_subject_field").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("compose_recipient_to_input").performTextInput("berzs@mail.example,")
        rule.onNodeWithTag("compose_subject_field").performTextInput("Budget")
        // Robolectric's WebView runs no script: the body reaches the app as the editor page hands it over.
        app.onActivity { activity ->
            val editor = editorIn(activity.window.decorView)!!
            shadowOf(editor).webViewClient.shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode("<p>The numbers are in.</p>"))
        }
    }

    private fun editorIn(view: View): InboxRichEditor? = view as? InboxRichEditor
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editorIn(group.getChildAt(it)) } }

    private fun text(user: String, password: String, folder: String, subject: String) =
        serverMessage(stub.server, user, password, folder, subject, full = true)?.getString("messageText")

    @Test
    fun aMessageWrittenAndSentReachesTheRecipientsInboxAndTheSendersSent() {
        rule.onNodeWithTag("compose_menu_send").performClick()
        awaitOnMain({ null }) { text("berzs", "berzs123", "INBOX", "Budget") != null }
        assertTrue(text("berzs", "berzs123", "INBOX", "Budget")!!.contains("The numbers are in."))
        assertTrue(text("anna", "anna123", "INBOX/sent", "Budget")!!.contains("The numbers are in."))
    }

    @Test
    fun backWithTextSavesADraft() {
        rule.onNodeWithTag("compose_menu_back").performClick()
        rule.onNodeWithTag("compose_back_save_draft").performClick()
        awaitOnMain({ null }) { text("anna", "anna123", "INBOX/draft", "Budget") != null }
        assertTrue(text("anna", "anna123", "INBOX/draft", "Budget")!!.contains("The numbers are in."))
    }
}
