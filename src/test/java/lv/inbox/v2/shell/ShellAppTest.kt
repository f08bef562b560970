/*
 * Drives the signed-in app through the Compose test rule. Each test starts in the inbox, then
 * opens the drawer, the account sheet, the settings list or the Files tab, and checks what the
 * server's data puts on screen. setUp signs in through StubApp, loads the remote-config defaults
 * and opens the inbox, in that order, before any test step. The helpers find nodes by test tag.
 * click only matches text inside the settings navigation, so the same words elsewhere on screen
 * are ignored.
 */
package lv.inbox.v2.shell

import android.app.Application
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.espresso.Espresso.pressBack
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import lv.inbox.mailapp.R
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.awaitText
import lv.inbox.v2.StubApp
import lv.inbox.v2.openTheInbox
import lv.inbox.v2.logInAtStub
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The app's shell as Anna uses it: the drawer, the profile sheet, the settings screens and the Files tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShellAppTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val stub = StubApp()
    private val context = stub.context

    @Before
    fun setUp() {
        // Sign-in has to come before openTheInbox, which needs an account to show mail for.
        stub.signIn()
        // The remote config defaults as an earlier session stored them: the bottom bar reads its flag once.
        val defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        // setDefaultsAsync returns a Task; waiting until it completes makes the bottom bar read
        // the defaults when it first reads its flag.
        awaitOnMain({ "remote config defaults" }) { defaults.isComplete }
        rule.openTheInbox(stub)
    }

    private fun openDrawer() = rule.onNodeWithTag("search_bar_menu").performClick()

    /**
     * Limiting the match to the settings navigation avoids hitting drawer or toolbar items with
     * the same text.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(hasTestTag("settings_navigation"))).performClick()

    /**
     * Only waits, up to 10 seconds, for a node with the tag to exist; callers click or check it
     * afterwards.
     */
    private fun awaitTag(tag: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theDrawerListsTheServersFoldersAndOpensTheSpamFolder() {
        openDrawer()
        // These folders come from the server, so each name is awaited rather than asserted at
        // once.
        listOf("Sent", "Drafts", "Trash", "Spam").forEach { rule.awaitText(it) }
        rule.onNodeWithText("Spam").performClick()
        // This text appears only once the spam folder's messages have loaded.
        rule.awaitText("Your weekly offers")
    }

    @Test
    fun theAvatarOpensTheProfileSheetWithAnnasAddressAndStorage() {
        rule.onNodeWithTag("search_bar_account").performClick()
        rule.awaitText("anna@mail.example")
        // Matched as a substring because the text goes on with the storage amount.
        rule.awaitText("Used storage: ", substring = true)
    }

    @Test
    fun settingsOpenFromTheDrawerWithEachScreenOfTheirList() {
        openDrawer()
        // The server's folders come into the drawer's list first, moving what follows them.
        rule.awaitText("Spam")
        // The settings item sits below the folders, so the drawer's scrollable list is scrolled to
        // it before the click.
        rule.onNode(hasScrollAction() and hasAnyAncestor(hasTestTag("drawer_sheet"))).performScrollToNode(hasTestTag("drawer_settings"))
        rule.onNodeWithTag("drawer_settings").performClick()
        // Item texts come from the app's string resources, so they follow the test's locale.
        click(context.getString(R.string.general))
        rule.awaitText("General settings")
        // Each pressBack leaves one screen; nested screens such as a folder's own settings need
        // two to get back to the list.
        pressBack()
        click(context.getString(R.string.folder_settings))
        awaitTag("folder_list_settings_item_inbox_spam")
        rule.onNodeWithTag("folder_list_settings_item_inbox_spam").performClick()
        awaitTag("folder_settings_purge_all")
        pressBack()
        pressBack()
        click(context.getString(R.string.labels))
        click("Work")
        awaitTag("label_edit_delete")
        pressBack()
        pressBack()
        click(context.getString(R.string.feedback))
        rule.awaitText(context.getString(R.string.send_feedback))
        pressBack()
        pressBack()
        for ((item, url) in listOf(R.string.support to "guide", R.string.about_as to "about")) {
            // Settings are opened again from the drawer on each pass before the item is clicked.
            rule.onNodeWithTag("drawer_settings").performClick()
            click(context.getString(item))
            rule.waitForIdle()
            // nextStartedActivity removes the intent it returns, so each pass checks the intent
            // that its own item started.
            assertEquals("https://mail.example/en/app/$url/", shadowOf(context as Application).nextStartedActivity.dataString)
        }
    }

    @Test
    fun theFilesTabListsAnnasFolderOnTheWebDavServer() {
        rule.onNodeWithContentDescription("Files").performClick()
        rule.awaitText("Documents")
        rule.awaitText("welcome.txt")
    }

    @Test
    fun aFileMovedThroughTheFolderSheetLandsInTheChosenFolder() {
        rule.onNodeWithContentDescription("Files").performClick()
        rule.awaitText("welcome.txt")
        // A long press selects the file, which brings up the Move action used next.
        rule.onNodeWithText("welcome.txt").performTouchInput { longClick() }
        rule.onNodeWithContentDescription(context.getString(R.string.move)).performClick()
        // The sheet opens the account's top folder, whose Move comes first; its name folds and unfolds its folders.
        val moves = { rule.onAllNodesWithText(context.getString(R.string.move)) }
        // The count goes 2, then 1, then 2 as the top folder's name is tapped twice; each wait
        // makes sure one tap has taken effect before the next.
        rule.waitUntil(30_000) { moves().fetchSemanticsNodes().size == 2 }
        rule.onAllNodesWithText("anna@mail.example").onLast().performClick()
        rule.waitUntil(10_000) { moves().fetchSemanticsNodes().size == 1 }
        rule.onAllNodesWithText("anna@mail.example").onLast().performClick()
        rule.waitUntil(10_000) { moves().fetchSemanticsNodes().size == 2 }
        // Index 1 is the second Move node; the server checks below expect it to move the file into
        // Documents.
        moves()[1].performClick()
        // A token from a separate login, so the server can be checked without going through the
        // app.
        val token = logInAtStub(stub.server, "anna@mail.example", "anna123").accessToken
        // Sends a HEAD request with the token and returns only the status code: 200 when the path
        // exists, 404 when it does not.
        fun onServer(path: String) = (URL(stub.server.url("webdav.inbox.lv") + "anna@mail.example/" + path).openConnection() as HttpURLConnection)
            .apply { requestMethod = "HEAD"; setRequestProperty("Authorization", "Bearer $token") }.responseCode
        // The move runs on the main thread, which Robolectric runs only while a test lets its looper run.
        awaitOnMain({ "welcome.txt not in Documents on the server" }) { onServer("Documents/welcome.txt") == 200 }
        // The file is gone from its old place, so it was moved, not copied.
        assertEquals(404, onServer("welcome.txt"))
    }
}
