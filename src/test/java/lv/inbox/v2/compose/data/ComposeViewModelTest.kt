/*
 * Builds the full compose stack for each test: a fresh local server, a signed-in account,
 * in-memory Room databases, a WorkManager whose workers are all SyncDataWorker, and a
 * ComposeViewModel over real services. Tests act on the view model and then poll the server as the
 * recipient or the sender until the effect appears. The effects checked are delivery, sent and
 * draft copies, flags and attachments. The outbox DAO of a single EnvelopeDatabase is handed to
 * both the envelope and the message repositories, so queued sends and the workers that process
 * them see the same rows. setUp must run in full before every test, because it also replaces the
 * process-wide WorkManager.
 */
package lv.inbox.v2.compose.data

import android.accounts.Account
import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.dal.contact.ContactDataSource
import lv.inbox.mailapp.dal.contact.ContactProviderDataSource
import lv.inbox.mailapp.sync.contacts.LocalAddressBook
import lv.inbox.mailapp.sync.contacts.NoopLocalAddressBook
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.compose.api.AliasSignatureServiceImpl
import lv.inbox.v2.folderlist.data.FolderUiBridge
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.serverMessage
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.message.MessageInteractor
import lv.inbox.v2.message.di.MessageModule
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopeRepository
import lv.inbox.v2.messagelist.di.ServerModule
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.settings.SettingsDataStoreImpl
import lv.inbox.v2.sync.contacts.data.LocalSentContactDatabase
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository
import lv.inbox.v2.worker.SyncDataWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Writing a message as Anna: sender and signature, recipients, send and draft, reply, forward, a continued draft, attachments and mailto, through ComposeViewModel to the stand-in mail server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComposeViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Created in setUp rather than at construction, so the server exists before the inbox.server
     * property is set to its port.
     */
    private lateinit var server: StubServer
    private lateinit var vm: ComposeViewModel
    /**
     * Kept as a field so that opened() reads messages through the same repository that the view
     * model sends with.
     */
    private lateinit var interactor: MessageInteractor

    @Before
    fun setUp() {
        server = StubServer(0, null)
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        val ams = AccountManagerSingleton
        ams.init(context)
        // logInAtStub returns the tokens of a real login at the local server, so requests made for
        // this account carry a token that the server accepts.
        ams.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123"))
        val clients = KtorClientFactory(ams)
        // An in-memory database lives only as long as the test, so no envelopes or outbox rows
        // carry over to the next test.
        val envelopes = Room.inMemoryDatabaseBuilder(context, EnvelopeDatabase::class.java).build()
        val helperDao = Room.inMemoryDatabaseBuilder(context, EnvelopSyncHelperDatabase::class.java).build().envelopeSyncHelper()
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), AuthBus())
        // The envelope service gets the account manager and a token refresher next to its client,
        // so it can fetch a new token when a call needs one.
        val envelopeService = ServerModule.provideEnvelopeService(clients.buildDefault(), ams, clients, refresher)
        val helper = EnvelopeSyncHelperRepository(helperDao, envelopeService)
        // Every DAO here except the helper DAO comes from the one envelopes database. This
        // includes the outbox, which is also handed to the message repository below.
        val envelopeInteractor = EnvelopeInteractor(EnvelopeRepository(envelopes.envelopeListDao(), envelopes.outbox(),
            envelopeService, envelopes.msgUIDSet(), envelopes.folderState(), helperDao), ams, helper)
        // The message service gets both a default client and a multipart client. The multipart
        // client carries the forms that hold attachments.
        val messages = MessageModule.provideMessageRepository(
            MessageModule.provideMessageService(clients.buildDefault(), clients.buildWithMultiPart(), ams), context,
            envelopes.outbox(), Room.inMemoryDatabaseBuilder(context, FolderDatabase::class.java).build().folderDao())
        // The factory ignores the worker class name it is given, so every job WorkManager runs is
        // a SyncDataWorker wired to this test's repositories.
        val workers = object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, params: WorkerParameters): ListenableWorker =
                SyncDataWorker(c, params, helper, helperDao, messages, envelopeInteractor)
        }
        // WorkManager keeps its first instance for the process; each test gets one of its own context.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            // WorkManager.initialize throws if an instance already exists. Clearing both static
            // fields first lets this test install its own configuration.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        WorkManager.initialize(context, Configuration.Builder().setWorkerFactory(workers).build())
        // Local, import and export address books are each answered with a NoopLocalAddressBook.
        val addressBooks = object : LocalAddressBook.Factory {
            override fun createLocal(account: Account) = NoopLocalAddressBook()
            override fun createForImport(account: Account) = NoopLocalAddressBook()
            override fun createForExport(account: Account) = NoopLocalAddressBook()
        }
        interactor = MessageModule.provideMessageInteractor(messages, ams)
        vm = ComposeViewModel(
            AliasSignatureServiceImpl(clients.buildDefault(), ams), ContactsProvider(context), ams, interactor,
            ContactDataSource.Factory { ContactProviderDataSource(context, it) }, addressBooks, FolderUiBridge(),
            SettingsDataStoreImpl(context),
            Room.inMemoryDatabaseBuilder(context, LocalSentContactDatabase::class.java).build().localSentContactDao(),
        )
    }

    @After
    fun tearDown() {
        // WorkManager is not reset here, because setUp clears and rebuilds it before the next
        // test.
        server.close()
        System.clearProperty("inbox.server")
    }

    /**
     * Reads a message as the given user from the server side. The tests read an attachments array
     * only from calls made with full = true.
     */
    private fun message(user: String, password: String, folder: String, subject: String, full: Boolean = false) =
        serverMessage(server, user, password, folder, subject, full)

    /** Anna's message with [subject] in [folder], as the app reads it. */
    private fun opened(folder: String, subject: String): Message = runBlocking {
        // Finds the message's uid on the server, then collects the interactor's flow. first
        // suspends until an emission carries data, which skips loading states.
        interactor.getMessage(folder, message("anna", "anna123", folder, subject)!!.getLong("msguid")).first { it.data != null }.data!!
    }

    /**
     * Several tests pass { null } as the first argument, because only the condition matters to
     * them.
     */
    private fun await(what: () -> Any?, condition: () -> Boolean) = awaitOnMain(what, condition)

    /** Jānis writes to Anna and Ilze with a copy to the mail team, through the mail API as a mail app sends. */
    private fun berzsWritesToAnnaAndOthers(subject: String) {
        // Indexed names like to[0] and to[1] send one form field per recipient. The signed-in
        // account is the first To address.
        val fields = listOf("to[0]" to "anna@mail.example", "to[1]" to "ilze@mail.example", "cc[0]" to "news@mail.example",
            "subject" to subject, "message" to "<p>Who comes?</p>")
        // Each part opens with --b and a CRLF, and the body closes with --b--. The boundary must
        // match the one declared in the Content-Type header below.
        val body = fields.joinToString("") { (name, value) -> "--b\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n" } + "--b--\r\n"
        (URL(server.url("api.mailservice.example") + "message/send").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            // The token comes from a separate login of the second user, so the server records this
            // message as sent by that user, not by the account in the view model.
            setRequestProperty("Authorization", "Bearer " + logInAtStub(server, "berzs", "berzs123").accessToken)
            setRequestProperty("Content-Type", "multipart/form-data; boundary=b")
            outputStream.use { it.write(body.toByteArray()) }
            // check throws with the server's status text if the send fails, so the reply-all test
            // stops before it looks for the message.
            check(responseCode == 200) { responseMessage }
        }
    }

    @Test
    fun theSenderAndSignatureAreTheAccountsDefaultIdentity() {
        vm.initAlias()
        // The wait is on the signature only, so the name and address asserted next must already be
        // set once the signature arrives.
        await({ vm.personalFrom.value }) { vm._signature.value != null }
        assertEquals("Anna Ozola", vm.personalFrom.value)
        assertEquals("anna@mail.example", vm.fromMail.value)
        assertTrue(vm._signature.value!!.contains("Anna Ozola"))
    }

    @Test
    fun aSentMessageReachesTheRecipientAndSentAndItsRecipientIsOfferedNextTime() = runBlocking {
        vm.setToEmail(EmailAddress("berzs@mail.example", "Jānis Bērzs"))
        vm.setSubject("Budget")
        vm.setMessageText("<p>The numbers are in.</p>")
        vm.createSend(context)
        // createSend returns before delivery, so the test polls the recipient's inbox until the
        // message shows up.
        await({ null }) { message("berzs", "berzs123", "INBOX", "Budget") != null }
        // The sender's sent copy is checked only after delivery has been seen.
        assertNotNull(message("anna", "anna123", "INBOX/sent", "Budget"))

        // The suggestion is searched by a prefix of the address just used. single() fails if the
        // prefix matches no contact or more than one.
        vm.onTriggerEvents(EmailContactEvents.searchSuggestion("berz"))
        await({ vm.contactSuggestionList.value }) { vm.contactSuggestionList.value.isNotEmpty() }
        assertEquals("berzs@mail.example", vm.contactSuggestionList.value.single().contact.email)
    }

    @Test
    fun backSavesWhatWasWrittenAsADraftAndGoesBack() {
        // Collection starts on an Unconfined scope before the action, so it is already waiting
        // when the navigation event is emitted.
        val back = CoroutineScope(Dispatchers.Unconfined).async { vm.navEvents.first() }
        runBlocking { vm.setSubject("Unfinished") }
        vm.onSaveDraftAndExit(context)
        await({ null }) { message("anna", "anna123", "INBOX/draft", "Unfinished") != null }
        assertEquals(ComposeViewModel.NavEvent.Back, runBlocking { back.await() })
    }

    @Test
    fun aForwardQuotesTheMessageCarriesItsAttachmentsAndMarksItForwarded() = runBlocking {
        // The date text and ComposeAction.FORWARD.action pick the forward mode. The subject gains
        // the "Fwd: " prefix, and the quoted text goes into replyHtmlText.
        vm.setMessage(opened("INBOX", "Meeting on Friday"), "today", context, ComposeAction.FORWARD.action)
        assertEquals("Fwd: Meeting on Friday", vm.subjectText.value)
        assertTrue(vm.replyHtmlText.value.contains("can we meet on Friday"))
        vm.setToEmail(EmailAddress("berzs@mail.example", null))
        vm.createSend(context)
        await({ null }) { message("berzs", "berzs123", "INBOX", "Fwd: Meeting on Friday") != null }
        val forwarded = message("berzs", "berzs123", "INBOX", "Fwd: Meeting on Friday", full = true)!!
        // The forwarded message's first attachment must be the one carried over from the original.
        assertEquals("agenda.txt", forwarded.getJSONArray("attachments").getJSONObject(0).getString("name"))
        // The flags array is checked as JSON text, so any flag whose text contains FORWARDED
        // passes.
        assertTrue(message("anna", "anna123", "INBOX", "Meeting on Friday")!!.getJSONArray("flags").toString().contains("FORWARDED"))
    }

    @Test
    fun aReplyGoesToTheSenderAndMarksTheMessageAnswered() = runBlocking {
        vm.setMessage(opened("INBOX", "Meeting on Friday"), "today", context, ComposeAction.REPLY.action)
        // A plain reply has exactly one To chip, the original sender.
        assertEquals("berzs@mail.example", vm.emailsState.value.toEmailChips.single().contact.email)
        vm.createSend(context)
        await({ null }) { message("berzs", "berzs123", "INBOX", "Re: Meeting on Friday") != null }
        assertTrue(message("anna", "anna123", "INBOX", "Meeting on Friday")!!.getJSONArray("flags").toString().contains("ANSWERED"))
    }

    @Test
    fun aReplyToAllGoesToTheSenderAndTheOtherRecipientsWithTheCopiesInCc() = runBlocking {
        // The message is sent through the mail API first, so that it exists in the inbox before it
        // is opened.
        berzsWritesToAnnaAndOthers("Who comes on Friday")
        vm.setMessage(opened("INBOX", "Who comes on Friday"), "today", context, ComposeAction.REPLY_ALL.action)
        // The signed-in account's own address was the first To of the original, but it is left
        // out. The original sender comes first, followed by the remaining To recipients in order.
        assertEquals(listOf("berzs@mail.example", "ilze@mail.example"), vm.emailsState.value.toEmailChips.map { it.contact.email })
        assertEquals(listOf("news@mail.example"), vm.emailsState.value.ccEmailChips.map { it.contact.email })
        assertEquals("Re: Who comes on Friday", vm.subjectText.value)
    }

    @Test
    fun aContinuedDraftIsSentAndLeavesDrafts() = runBlocking {
        vm.setToEmail(EmailAddress("berzs@mail.example", null))
        vm.setSubject("Later")
        // Saving the draft and leaving puts the message in INBOX/draft, where it is opened again
        // below.
        vm.onSaveDraftAndExit(context)
        await({ null }) { message("anna", "anna123", "INBOX/draft", "Later") != null }
        vm.setMessage(opened("INBOX/draft", "Later"), "today", context, ComposeAction.CONTINUE_FROM_DRAFT.action)
        vm.createSend(context)
        await({ null }) { message("berzs", "berzs123", "INBOX", "Later") != null }
        // After the continued draft is sent, it must be gone from the drafts folder, not only
        // delivered.
        assertNull(message("anna", "anna123", "INBOX/draft", "Later"))
    }

    @Test
    fun aFilePickedAsAttachmentIsSentWithTheMessage() = runBlocking {
        // The file is written to the cache directory and handed over as a file Uri, as a picker
        // result would be.
        val file = File(context.cacheDir, "notes.txt").apply { writeText("Remember the budget.") }
        vm.onFilePathsListChange(listOf(Uri.fromFile(file)), context)
        // Attachments are added asynchronously, so the send waits until the attachment list is
        // filled.
        await({ vm.attachmentState }) { vm.attachmentState.composeAttachment.isNotEmpty() }
        vm.setToEmail(EmailAddress("berzs@mail.example", null))
        vm.setSubject("Notes")
        vm.createSend(context)
        await({ null }) { message("berzs", "berzs123", "INBOX", "Notes") != null }
        val sent = message("berzs", "berzs123", "INBOX", "Notes", full = true)!!
        assertEquals("notes.txt", sent.getJSONArray("attachments").getJSONObject(0).getString("name"))
    }

    @Test
    fun aMailtoLinkFillsRecipientsSubjectAndBody() = runBlocking {
        // The %20 escapes decode to spaces in the subject. The URL inside the body is expected to
        // become a link in the initial HTML body.
        vm.prepareMailTo(Uri.parse("mailto:berzs@mail.example?cc=news@mail.example&subject=Budget%20Q3&body=See%20https://mail.example"))
        assertEquals("berzs@mail.example", vm.emailsState.value.toEmailChips.single().contact.email)
        assertEquals("news@mail.example", vm.emailsState.value.ccEmailChips.single().contact.email)
        assertEquals("Budget Q3", vm.subjectText.value)
        assertTrue(vm._initialBodyText.value.contains("href=\"https://mail.example\""))
    }
}
