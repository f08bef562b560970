package lv.inbox.v2.message

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.model.AccessToken
import lv.inbox.v2.message.data.MessageCacheKey
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.di.MessageModule
import lv.inbox.v2.message.model.Attachment
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.message.ui.AttachmentDownloadAction
import lv.inbox.v2.message.ui.AttachmentShowAction
import lv.inbox.v2.message.ui.BlockSenderAction
import lv.inbox.v2.message.ui.NotSpamAction
import lv.inbox.v2.message.ui.TranslateMessageAction
import lv.inbox.v2.message.ui.ViewSourceAction
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.outbox.data.OutboxDao
import androidx.navigation.NavController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDownloadManager
import stubs.server.StubServer

/**
 * The message view's jobs through MessageViewModel and the screen's actions, wired as MessageModule
 * wires them, against the stand-in mail server as Anna.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: StubServer
    private lateinit var token: String
    private lateinit var viewModel: MessageViewModel
    private var wentBack = 0
    private val navController = object : NavController(app) {
        override fun popBackStack(): Boolean = true.also { wentBack++ }
    }

    @Before
    fun signInAsAnna() {
        server = StubServer(0, null)
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        token = accessToken()
        AccountManagerSingleton.init(app)
        AccountManagerSingleton.createAccount("anna@mail.example", AccessToken(token, 3600, "refresh"))
        viewModel = newViewModel()
    }

    @After
    fun stop() {
        server.close()
        System.clearProperty("inbox.server")
    }

    private fun newViewModel(): MessageViewModel {
        val clients = KtorClientFactory(AccountManagerSingleton)
        val service = MessageModule.provideMessageService(clients.buildDefault(), clients.buildWithMultiPart(), AccountManagerSingleton)
        // Nothing here touches the outbox.
        val outbox = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OutboxDao::class.java)) { _, _, _ -> null } as OutboxDao
        val folders = Room.inMemoryDatabaseBuilder(app, FolderDatabase::class.java).allowMainThreadQueries().build().folderDao()
        val repository = MessageModule.provideMessageRepository(service, app, outbox, folders)
        return MessageViewModel(
            MessageModule.provideMessageInteractor(repository, AccountManagerSingleton),
            MessageModule.provideTranslationRepository(MessageModule.provideTranslationService()),
        )
    }

    /** Runs the main looper until [value] gives something (the view model resumes on it). */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun open(folder: String, uid: Long, vm: MessageViewModel = viewModel): Message {
        vm.getMessage(folder, uid)
        return await { vm.messageState.value[MessageCacheKey(folder, uid)] }
    }

    private fun envelope(m: Message) = EnvelopeModel(
        msgno = m.msgno, msguid = m.msguid, account = "anna@mail.example", from = m.from, to = m.to,
        replyTo = m.replyTo, cc = m.cc, bcc = m.bcc, subject = m.subject, size = m.size, flags = m.flags,
        folder = m.folder, hasAttachments = m.hasAttachments, hasBlockedImages = m.hasBlockedImages,
        hasReferences = m.hasReferences, readReceipt = m.readReceipt, internalEmail = m.internalEmail,
        references = m.references,
    )

    // ---- the stand-in server, as the user sees it

    private val http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()

    private fun accessToken(): String {
        fun form(url: String, body: String) = http.send(HttpRequest.newBuilder(URI.create(url))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofString())
        val location = form(server.url("login.mailhost.example") + "oauth2/authorize", "username=anna&password=anna123&state=s")
            .headers().firstValue("Location").get()
        val answer = form(server.url("login.mailservice.example") + "oauth2/token",
            "grant_type=authorization_code&code=" + location.substringAfter("code="))
        return JsonParser.parseString(answer.body()).asJsonObject.get("access_token").asString
    }

    /** Subject to msguid of the messages in [folder] on the server. */
    private fun messagesIn(folder: String): Map<String, Long> {
        val url = server.url("api.mailservice.example") + "mailbox/anna@mail.example/folders/" + folder.replace("/", "%2F") + "/messages"
        val body = http.send(HttpRequest.newBuilder(URI.create(url)).header("Authorization", "Bearer $token").build(),
            HttpResponse.BodyHandlers.ofString()).body()
        return JsonParser.parseString(body).asJsonObject.getAsJsonArray("messages")
            .associate { it.asJsonObject.get("subject").asString to it.asJsonObject.get("msguid").asLong }
    }

    // ---- the jobs

    @Test
    fun openingAMessageFetchesItOnceAndKeepsItForTheNextOpening() {
        val message = open("INBOX", 2)
        assertEquals("Meeting on Friday", message.subject)
        assertEquals("Jānis Bērzs", message.from.single().personal)
        assertTrue(message.messageText!!.contains("The agenda is attached."))
        assertEquals(listOf("agenda.txt"), message.attachments.map { it.name })

        // A second opening reads the kept copy: the server is not asked again.
        server.close()
        assertEquals(message, open("INBOX", 2, newViewModel()))

        // Signed out, nothing is fetched and the screen is told why.
        AccountManagerSingleton.removeAccount(AccountManagerSingleton.activeAccount!!)
        val signedOut = newViewModel()
        signedOut.getMessage("INBOX", 1)
        assertEquals("No active account", await { signedOut.errorState.value.ifEmpty { null } })
        assertEquals(emptyMap<MessageCacheKey, Message>(), signedOut.messageState.value)
    }

    @Test
    fun theBarsServerActionsMoveTheMessageAndGoBackAndViewSourceShowsTheRawMessage() {
        val meeting = open("INBOX", 2)
        val sheet = mutableStateOf(false)
        val menu = mutableStateOf(true)
        ViewSourceAction(meeting, viewModel, menu, sheet)()
        val eml = await { viewModel.messageEmlState.value }
        assertTrue(eml, eml.contains("Subject: Meeting on Friday"))
        assertTrue(sheet.value)
        assertFalse(menu.value)

        // Mark as spam reports it; the server moves it to the spam folder.
        var reported = false
        viewModel.reportSpam("INBOX", 2, { reported = true })
        await { reported.takeIf { it } }
        assertEquals(setOf("Your weekly offers", "Meeting on Friday"), messagesIn("INBOX/spam").keys)

        // In the spam folder: not spam brings one back, block sender keeps the other and blocks its sender.
        val offers = open("INBOX/spam", 1)
        NotSpamAction(viewModel, envelope(offers), menu, navController)()
        await { wentBack.takeIf { it == 1 } }
        assertTrue(messagesIn("INBOX").contains("Your weekly offers"))
        val spamMeeting = open("INBOX/spam", messagesIn("INBOX/spam").getValue("Meeting on Friday"))
        BlockSenderAction(viewModel, envelope(spamMeeting), menu, navController)()
        await { wentBack.takeIf { it == 2 } }
        assertEquals(setOf("Meeting on Friday"), messagesIn("INBOX/spam").keys)
    }

    @Test
    fun anAttachmentIsShownFromTheCacheAndDownloadedWithTheAccountsToken() {
        val meeting = open("INBOX", 2)
        val agenda = mutableStateOf<Attachment?>(meeting.attachments.single())
        val sheet = mutableStateOf(true)
        val opened = CoroutineScope(Dispatchers.Main).async { viewModel.openFileEvents.first() }
        AttachmentShowAction(agenda, viewModel, meeting, app, sheet)()
        val request = await { if (opened.isCompleted) opened.getCompleted() else null }
        assertEquals("1. Budget\n2. Timeline\n3. Questions\n", request.file.readText())
        assertEquals("text/plain", request.mime)
        assertFalse(sheet.value)

        // Download goes to the public Downloads through the DownloadManager, with the token.
        AttachmentDownloadAction(agenda, viewModel, app, meeting, sheet)()
        val queued = queuedDownloads()
        assertTrue(queued[0].uri.toString(), queued[0].uri.toString().endsWith("/api.mailservice.example/mailbox/anna%40mail.example/folders/INBOX/messages/2/attachments/1"))
        assertEquals("Bearer $token", queued[0].requestHeaders.single { it.first == "Authorization" }.second)
        assertEquals("agenda.txt", queued[0].title)

        // A link to another host gets no token, and a name is made safe for the file system.
        agenda.value = Attachment(name = "a/b:c.txt", href = "https://files.example/agenda", mime = "text/plain", id = 2)
        AttachmentDownloadAction(agenda, viewModel, app, meeting, sheet)()
        val other = queuedDownloads()[1]
        assertEquals("https://files.example/agenda", other.uri.toString())
        assertTrue(other.requestHeaders.none { it.first == "Authorization" })
        assertEquals("a_b_c.txt", other.title)
    }

    private fun queuedDownloads(): List<ShadowDownloadManager.ShadowRequest> {
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val ids = manager.query(DownloadManager.Query()).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) else null }.toList()
        }
        return ids.sorted().map { shadowOf(shadowOf(manager).getRequest(it)) }
    }

    @Test
    fun translationRunsThroughTheCallableOnceAppCheckIsInstalled() {
        val welcome = open("INBOX", 1)
        val key = MessageCacheKey("INBOX", 1)
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(null, false)
        TranslateMessageAction(viewModel, envelope(welcome))("lv")
        val error = await { viewModel.errorState.value.ifEmpty { null } }
        assertTrue(error, error.startsWith("Translation"))
        assertEquals(null, viewModel.translatedContent.value[key])

        // As the application installs it at start.
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance(), false)
        viewModel.clearError()
        TranslateMessageAction(viewModel, envelope(welcome))("lv")
        // The stand-in answers each numbered line unchanged.
        assertEquals(welcome.messageText, await { viewModel.translatedContent.value[key] })
        assertEquals("", viewModel.errorState.value)
    }
}
