/*
 * Robolectric tests of InboxRichEditor's marker-based editing of its HTML. Replacing the signature
 * changes only the text between the SIGNATURE markers. Removing the reply section after appending
 * a reply block must bring the html back exactly to what it was before the append, including the
 * two line breaks ahead of the REPLY_START marker. When the HTML has no markers, both operations
 * leave it unchanged.
 */
package lv.inbox.mailapp.activity.compose

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The compose body: the signature section swapped for the chosen identity's, the quoted reply
// shown and hidden, the user's text kept.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InboxRichEditorTest {
    /**
     * Built with the test application context and the bundled compose page URL; the tests only set
     * and read its html property.
     */
    private val editor = InboxRichEditor(
        ApplicationProvider.getApplicationContext<Context>(), "file:///android_asset/compose-editor.html"
    )

    @Test
    fun signatureAndReplySectionsChangeAroundTheUsersText() {
        editor.html = "Hi<br><br><!-- SIGNATURE_START -->Anna<!-- SIGNATURE_END -->"
        editor.replaceSignatureContent("Berzs")
        assertEquals("Hi<br><br><!-- SIGNATURE_START -->Berzs<!-- SIGNATURE_END -->", editor.html)

        editor.appendHtmlToEnd("<br><br><!-- REPLY_START -->quoted<!-- REPLY_END -->")
        editor.removeReplySection()
        assertEquals("Hi<br><br><!-- SIGNATURE_START -->Berzs<!-- SIGNATURE_END -->", editor.html)
    }

    @Test
    fun htmlWithoutMarkersStaysAsWritten() {
        editor.html = "Hi"
        editor.replaceSignatureContent("Berzs")
        editor.removeReplySection()
        assertEquals("Hi", editor.html)
    }
}
