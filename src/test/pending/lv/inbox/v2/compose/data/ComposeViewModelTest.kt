package lv.inbox.v2.compose.data

import android.accounts.Account
import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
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
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.message.di.MessageModule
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
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Writing a message as Anna: sender and signature, recipients, send and draft, through ComposeViewModel to the stand-in mail server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComposeViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: StubServer
    private lateinit var vm: ComposeViewModel

    @Before
    fun setUp() {
        server = StubServer(0, null)
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        val ams = AccountManagerSingleton
        ams.init(context)
        ams.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123"))
        val clients = KtorClientFactory(ams)
        val envelopes = Room.inMemoryDatabaseBuilder(context, EnvelopeDatabase::class.java).build()
        val helperDao = Room.inMemoryDatabaseBuilder(context, EnvelopSyncHelperDatabase::class.java).build().envelopeSyncHelper()
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), AuthBus())
        val envelopeService = ServerModule.provideEnvelopeService(clients.buildDefault(), ams, clients, refresher)
        val helper = EnvelopeSyncHelperRepository(helperDao, envelopeService)
        val envelopeInteractor = EnvelopeInteractor(EnvelopeRepository(envelopes.envelopeListDao(), envelopes.outbox(),
            envelopeService, envelopes.msgUIDSet(), envelopes.folderState(), helperDao), ams, helper)
        val messages = MessageModule.provideMessageRepository(
            MessageModule.provideMessageService(clients.buildDefault(), clients.buildWithMultiPart(), ams), context,
            envelopes.outbox(), Room.inMemoryDatabaseBuilder(context, FolderDatabase::class.java).build().folderDao())
        val workers = object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, params: WorkerParameters): ListenableWorker =
                SyncDataWorker(c, params, helper, helperDao, messages, envelopeInteractor)
        }
        // WorkManager keeps its first instance for the process; each test gets one of its own context.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        WorkManager.initialize(context, Configuration.Builder().setWorkerFactory(workers).build())
        val addressBooks = object : LocalAddressBook.Factory {
            override fun createLocal(account: Account) = NoopLocalAddressBook()
            override fun createForImport(account: Account) = NoopLocalAddressBook()
            override fun createForExport(account: Account) = NoopLocalAddressBook()
        }
        vm = ComposeViewModel(
            AliasSignatureServiceImpl(clients.buildDefault(), ams), ContactsProvider(context), ams,
            MessageModule.provideMessageInteractor(messages, ams),
            ContactDataSource.Factory { ContactProviderDataSource(context, it) }, addressBooks, FolderUiBridge(),
            SettingsDataStoreImpl(context),
            Room.inMemoryDatabaseBuilder(context, LocalSentContactDatabase::class.java).build().localSentContactDao(),
        )
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    /** Subjects of the messages in [folder] of [user]'s mailbox on the server. */
    private fun subjects(user: String, password: String, folder: String): List<String> {
        val token = logInAtStub(server, user, password).accessToken
        val connection = URL(server.url("api.mailservice.example") + "mailbox/$user@mail.example/folders/" +
            folder.replace("/", "%2F") + "/messages").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        val list = JSONObject(connection.inputStream.bufferedReader().readText()).getJSONArray("messages")
        return (0 until list.length()).map { list.getJSONObject(it).getString("subject") }
    }

    private fun await(what: () -> Any?, condition: () -> Boolean) = awaitOnMain(what, condition)

    @Test
    fun theSenderAndSignatureAreTheAccountsDefaultIdentity() {
        vm.initAlias()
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
        await({ subjects("berzs", "berzs123", "INBOX") }) { "Budget" in subjects("berzs", "berzs123", "INBOX") }
        assertTrue("Budget" in subjects("anna", "anna123", "INBOX/sent"))

        vm.onTriggerEvents(EmailContactEvents.searchSuggestion("berz"))
        await({ vm.contactSuggestionList.value }) { vm.contactSuggestionList.value.isNotEmpty() }
        assertEquals("berzs@mail.example", vm.contactSuggestionList.value.single().contact.email)
    }

    @Test
    fun backSavesWhatWasWrittenAsADraftAndGoesBack() {
        val back = CoroutineScope(Dispatchers.Unconfined).async { vm.navEvents.first() }
        runBlocking { vm.setSubject("Unfinished") }
        vm.onSaveDraftAndExit(context)
        await({ subjects("anna", "anna123", "INBOX/draft") }) { "Unfinished" in subjects("anna", "anna123", "INBOX/draft") }
        assertEquals(ComposeViewModel.NavEvent.Back, runBlocking { back.await() })
    }
}
