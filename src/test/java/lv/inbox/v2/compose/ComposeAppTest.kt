/*
 * Drives the whole app under Robolectric with native graphics through StubApp, whose server holds
 * the mail. Each test starts the app or a share intent, fills the compose screen through test
 * tags, and polls serverMessage until the server has what was sent. Wherever the compose screen
 * reaches outside the app, the device is faked: a ContentProvider under the contacts authority,
 * shadowed permission grants, results fed back to activities started for a result, and a bound
 * AudioRecordService whose output file the test writes itself. The body editor is a WebView whose
 * page callback the test fires by hand.
 */
package lv.inbox.v2.compose

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.MediaStore
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.R
import lv.inbox.mailapp.activity.compose.InboxRichEditor
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.awaitText
import lv.inbox.v2.StubApp
import lv.inbox.v2.compose.services.AudioRecordService
import lv.inbox.v2.serverMessage
import lv.inbox.v2.settings.SettingsDataStoreImpl
import lv.inbox.v2.viewsIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Writing a message in the running app, from the home screen's compose button or another app's share
 * to the stand-in mail server: recipients from the device's contacts, attachments from the camera, the
 * gallery, documents and the voice recorder.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposeAppTest {
    /**
     * The empty rule sets no content of its own; the app's activities supply it once launched.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val stub = StubApp()
    /**
     * Assigned by openCompose or by a share launch; openCompose starts the app only while this is
     * still unset.
     */
    private lateinit var app: ActivityScenario<Activity>

    /** The device's contacts as its contacts provider answers the app's queries: a name and an e-mail row each. */
    class DeviceContacts : ContentProvider() {
        private val people = listOf("Ilze Kalniņa" to "ilze@mail.example", "Pēteris Liepa" to "peteris@mail.example")
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            return when {
                uri.toString().startsWith(Email.CONTENT_URI.toString()) -> MatrixCursor(arrayOf(Email.CONTACT_ID, Email.DATA1)).apply {
                    // With args, only the row whose address equals args[0] comes back: a lookup
                    // for the second address gives one row, with id 2.
                    people.forEachIndexed { i, (_, address) -> if (args == null || address == args[0]) addRow(arrayOf(i + 1L, address)) }
                }
                // The e-mail URI itself has two path segments (data/emails), so this branch has to
                // come after the prefix check.
                uri.pathSegments.size == 2 -> MatrixCursor(arrayOf(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)).apply { addRow(arrayOf(0L)) }
                else -> MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)).apply {
                    people.forEachIndexed { i, (name, _) -> addRow(arrayOf((i + 1).toString(), name)) }
                }
            }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun signIn() {
        stub.signIn()
        // The device: its contacts, the permissions the user gave and contacts sync turned on.
        Robolectric.buildContentProvider(DeviceContacts::class.java).create(ProviderInfo().apply { authority = ContactsContract.AUTHORITY })
        shadowOf(stub.context as Application).grantPermissions(Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // runBlocking waits until the setting is saved, so it is in place before any test launches
        // the app.
        runBlocking { SettingsDataStoreImpl(stub.context).saveContactSyncStatus(true) }
    }

    /** Opens compose from the home screen's button, starting the app first unless it runs. */
    private fun openCompose() {
        // The changelog dialog is awaited and dismissed only on the first launch; later calls
        // reuse the running activity and go straight to the button.
        if (!::app.isInitialized) {
            app = stub.launch()
            rule.waitUntil(10_000) { rule.onAllNodesWithTag("changelog_ok").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithTag("changelog_ok").performClick()
        }
        rule.onNodeWithTag("home_compose_fab").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("compose_subject_field").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun write(subject: String = "Budget") {
        openCompose()
        rule.onNodeWithTag("compose_recipient_to_input").performTextInput("berzs@mail.example,")
        rule.onNodeWithTag("compose_subject_field").performTextInput(subject)
        // Robolectric's WebView runs no script: the body reaches the app as the editor page hands it
        // over, the text typed before the signature that the app put in.
        val editor = editor()!!
        // Waits for the signature marker, so the page holds its initial HTML before the body is
        // handed over.
        rule.waitUntil(10_000) { editor.html.orEmpty().contains("<!-- SIGNATURE_START -->") }
        app.onActivity { shadowOf(editor).webViewClient.shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode("<p>The numbers are in.</p>" + editor.html)) }
    }

    /** The compose screen's body editor, or null while there is none. */
    private fun editor(): InboxRichEditor? {
        var editor: InboxRichEditor? = null
        // onActivity runs on the main thread, where the view tree may be read; the first
        // InboxRichEditor found is used.
        app.onActivity { activity -> editor = viewsIn(activity.window.decorView).filterIsInstance<InboxRichEditor>().firstOrNull() }
        return editor
    }

    /**
     * Null until a message with that subject is in the user's folder, which makes it usable as a
     * poll condition.
     */
    private fun text(user: String, password: String, folder: String, subject: String) =
        serverMessage(stub.server, user, password, folder, subject, full = true)?.getString("messageText")

    /**
     * Gives up after 10 seconds through waitUntil's timeout if the tag never appears.
     */
    private fun await(tag: String) = rule.waitUntil(10_000) { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /** Sends and returns the names of the attachments that reach the recipient. */
    private fun sendAndReceivedAttachments(): List<String> {
        rule.onNodeWithTag("compose_menu_send").performClick()
        // The subject is fixed as Budget, so this helper only fits tests that keep write's default
        // subject.
        awaitOnMain({ null }) { text("berzs", "berzs123", "INBOX", "Budget") != null }
        val atts = serverMessage(stub.server, "berzs", "berzs123", "INBOX", "Budget", full = true)!!.getJSONArray("attachments")
        return (0 until atts.length()).map { atts.getJSONObject(it).getString("name") }
    }

    /** A file of the cache, as another app (the gallery, a file manager) hands it over: a content URI through the app's file provider. */
    private fun shared(name: String, length: Long = 0, text: String = "x"): Uri {
        val file = File(stub.context.cacheDir, name)
        // A sparse file: its length is what the provider reports, without writing the bytes.
        if (length > 0) RandomAccessFile(file, "rw").use { it.setLength(length) } else file.writeText(text)
        // The authority is the package name plus .fileprovider, and the file sits in the cache
        // directory so that provider can hand it out.
        return FileProvider.getUriForFile(stub.context, "${stub.context.packageName}.fileprovider", file)
    }

    /** Answers the activity the compose screen started last for a result with [data]. */
    private fun answer(data: (Intent) -> Intent) = app.onActivity { activity ->
        rule.waitUntil(10_000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Unlike peek, this removes the request, so each answer call takes the next started
        // activity in order.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data(started.intent))
    }

    @Test
    fun aMessageWrittenAndSentReachesTheRecipientsInboxAndTheSendersSent() {
        write()
        rule.onNodeWithTag("compose_menu_send").performClick()
        awaitOnMain({ null }) { text("berzs", "berzs123", "INBOX", "Budget") != null }
        // Delivery is awaited on the recipient's side only; the sender's sent copy is then read
        // without waiting.
        assertTrue(text("berzs", "berzs123", "INBOX", "Budget")!!.contains("The numbers are in."))
        assertTrue(text("anna", "anna123", "INBOX/sent", "Budget")!!.contains("The numbers are in."))
    }

    @Test
    fun backWithTextSavesADraftEachTimeAndADraftGoesOnWithOneSignature() {
        // After the first round the app is already running, so each later round opens compose
        // again from the home screen.
        listOf("Budget", "Budget 2").forEach { subject ->
            write(subject)
            rule.onNodeWithTag("compose_menu_back").performClick()
            rule.onNodeWithTag("compose_back_save_draft").performClick()
            // Saved drafts land in the sender's INBOX/draft on the server, polled for by subject.
            awaitOnMain({ null }) { text("anna", "anna123", "INBOX/draft", subject) != null }
        }
        assertTrue(text("anna", "anna123", "INBOX/draft", "Budget")!!.contains("The numbers are in."))
        // Drafts, from the drawer: the draft opens in compose and is sent.
        rule.onNodeWithTag("search_bar_menu").performClick()
        rule.awaitText("Drafts")
        rule.onNodeWithText("Drafts").performClick()
        rule.awaitText("Budget 2")
        rule.onNodeWithText("Budget 2").performClick()
        // Waits until the reopened draft's text is in the editor before sending.
        rule.waitUntil(10_000) { editor()?.html.orEmpty().contains("The numbers are in.") }
        rule.onNodeWithTag("compose_menu_send").performClick()
        awaitOnMain({ null }) { text("berzs", "berzs123", "INBOX", "Budget 2") != null }
        val sent = text("berzs", "berzs123", "INBOX", "Budget 2")!!
        // Splitting on the marker gives one more part than there are markers, so a count of 1
        // means the sent draft still has a single signature. The full text serves as the failure
        // message.
        assertEquals(sent, 1, sent.split("<!-- SIGNATURE_START -->").size - 1)
    }

    @Test
    fun aMessageThatFailsToSendShowsItsErrorInTheOutbox() {
        write()
        // The mail API can't be reached: the message waits in the outbox.
        stub.server.close()
        rule.onNodeWithTag("compose_menu_send").performClick()
        // Sending returns to the home screen, whose menu button is awaited before the drawer is
        // opened.
        await("search_bar_menu")
        rule.onNodeWithTag("search_bar_menu").performClick()
        rule.awaitText("Outbox")
        rule.onNodeWithText("Outbox").performClick()
        rule.awaitText("Budget")
        // The outbox entry shows both its subject and an error text.
        rule.awaitText("Error")
    }

    @Test
    @OptIn(ExperimentalTestApi::class)
    fun theDevicesContactsAreOfferedWhileTypingAndInTheContactsPicker() {
        openCompose()
        // Three letters of the name bring up the matching device contact. Its tags are built from
        // the address with @ and . replaced by underscores.
        rule.onNodeWithTag("compose_recipient_to_input").performTextInput("ilz")
        await("compose_suggestion_ilze_mail_example")
        rule.onNodeWithTag("compose_suggestion_ilze_mail_example").performClick()
        await("compose_email_chip_ilze_mail_example")
        // The add-contact button opens the picker on the full device contact list.
        rule.onNodeWithTag("compose_recipient_to_add_contact").performClick()
        await("compose_contact_item_peteris_mail_example")
        // A second tap unchecks: nothing is left to add.
        repeat(2) { rule.onNodeWithTag("compose_contact_item_peteris_mail_example").performClick() }
        rule.onNodeWithTag("compose_contact_add_disabled").assertExists()
        // Checking the entry again enables the add button, which turns the contact into a chip.
        rule.onNodeWithTag("compose_contact_item_peteris_mail_example").performClick()
        rule.onNodeWithTag("compose_contact_add").performClick()
        await("compose_email_chip_peteris_mail_example")
        // Backspace takes back a typed letter first, then the last chip.
        rule.onNodeWithTag("compose_recipient_to_input").performTextInput("a")
        rule.onNodeWithTag("compose_recipient_to_input").performKeyInput { pressKey(Key.Backspace) }
        rule.onNodeWithTag("compose_email_chip_peteris_mail_example").assertExists()
        rule.onNodeWithTag("compose_recipient_to_input").performKeyInput { pressKey(Key.Backspace) }
        rule.onNodeWithTag("compose_email_chip_peteris_mail_example").assertDoesNotExist()
    }

    @Test
    fun aPhotoAPictureFromTheGalleryAndADocumentAreSentAsAttachments() {
        write()
        rule.onNodeWithTag("compose_bottom_bar_camera").performClick()
        // The camera writes its picture where the app asked it to.
        answer { request ->
            File(stub.context.cacheDir, request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).writeBytes(byteArrayOf(1, 2, 3))
            Intent()
        }
        rule.onNodeWithTag("compose_bottom_bar_gallery").performClick()
        // Each picker is answered in the order the compose screen started it.
        answer { Intent().setData(shared("sea.jpg")) }
        rule.onNodeWithTag("compose_bottom_bar_document").performClick()
        answer { Intent().setData(shared("plan.txt", text = "1. Budget")) }
        // The three attachments show on screen as the count (3).
        rule.awaitText("(3)", substring = true)
        val names = sendAndReceivedAttachments()
        // The camera photo comes first under a generated photo_ name, followed by the gallery
        // picture and then the document, in the order they were added.
        assertEquals(listOf("sea.jpg", "plan.txt"), names.drop(1))
        assertTrue(names[0], names[0].startsWith("photo_"))
    }

    @Test
    fun attachmentsOverTheSizeLimitAreRefusedUntilRemoved() {
        write()
        rule.onNodeWithTag("compose_bottom_bar_document").performClick()
        // The length the provider reports alone puts the file over the limit; none of its bytes
        // are written.
        answer { Intent().setData(shared("backup.zip", length = 40_000_000)) }
        await("compose_attachment_item_backup_zip")
        rule.onNodeWithTag("compose_menu_send").performClick()
        rule.awaitText(stub.context.getString(R.string.message_too_large))
        // Checked once, without waiting: nothing may reach the sender's sent folder while the
        // message is refused.
        assertNull(serverMessage(stub.server, "anna", "anna123", "INBOX/sent", "Budget"))
        // The remove button sits inside the attachment item, so the unmerged tree is searched for
        // it.
        rule.onNodeWithTag("compose_remove_attachment", useUnmergedTree = true).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("compose_attachment_item_backup_zip").fetchSemanticsNodes().isEmpty() }
        // With the attachment removed, the same message sends and arrives with no attachments.
        assertEquals(emptyList<String>(), sendAndReceivedAttachments())
    }

    @Test
    fun aVoiceRecordingIsSentAsAnAttachment() {
        // The system binds the compose screen to the app's recorder service.
        val recorder = Robolectric.buildService(AudioRecordService::class.java).create().get()
        val intent = Intent(stub.context, AudioRecordService::class.java)
        // A bind to this intent gets this recorder's binder, so the compose screen talks to the
        // instance the test holds.
        shadowOf(stub.context as Application).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(stub.context, AudioRecordService::class.java), recorder.onBind(intent))
        write()
        rule.onNodeWithTag("compose_bottom_bar_voice").performClick()
        await("compose_record_start")
        rule.onNodeWithTag("compose_record_start").performClick()
        // Advances the main looper by two seconds, so the recording runs for a while before it is
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        rule.onNodeWithTag("compose_record_pause").performClick()
        // Robolectric's MediaRecorder records nothing: the microphone's bytes go to the file the recorder was given.
        (AudioRecordService::class.java.getDeclaredField("outputFile").apply { isAccessible = true }.get(recorder) as File)
            .writeBytes(byteArrayOf(0, 0, 0, 24))
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Save record").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Save record").performClick()
        // The count (1) confirms that the saved recording became the only attachment.
        rule.awaitText("(1)", substring = true)
        val names = sendAndReceivedAttachments()
        // The single name must start with voice_ and end with .m4a; the list serves as the failure
        // message.
        assertTrue(names.toString(), names.single().startsWith("voice_") && names.single().endsWith(".m4a"))
    }

    @Test
    fun sharedTextFilesAndMailtoLinksOpenComposePrefilled() {
        // Each share launches a new activity with the intent aimed at this package and replaces
        // app; each scenario is closed before the next share.
        fun share(intent: Intent) {
            app = ActivityScenario.launch(intent.setPackage(stub.context.packageName))
            await("compose_subject_field")
        }
        // A plain-text share fills the subject from EXTRA_SUBJECT.
        share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Trip")
            .putExtra(Intent.EXTRA_TEXT, "See you at the station"))
        rule.awaitText("Trip")
        app.close()
        // A multiple share with two content URIs gives one attachment for each.
        share(Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(shared("sea.jpg"), shared("plan.txt"))))
        await("compose_attachment_item_sea_jpg")
        await("compose_attachment_item_plan_txt")
        app.close()
        // The mailto address becomes a recipient chip, and its subject query becomes the subject.
        share(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:berzs@mail.example?subject=Tickets")))
        await("compose_email_chip_berzs_mail_example")
        rule.awaitText("Tickets")
        app.close()
    }
}
