package lv.inbox.v2.messagelist

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.messagelist.di.InteractorsModule
import lv.inbox.v2.messagelist.di.ServerModule
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListEvents
import lv.inbox.v2.messagelist.ui.screens.showSnackbar
import lv.inbox.v2.navigation.LabelFlagAction
import lv.inbox.v2.navigation.MoveToFolderAction
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import lv.inbox.v2.sync.envelopes.DeleteSuppressionStore
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** The message list's jobs through EnvelopeListViewModel, its interactor, repository and DAOs, against the stand-in mail API as Anna. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnvelopeListViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: StubServer
    private lateinit var token: String
    private lateinit var vm: EnvelopeListViewModel
    private lateinit var syncHelper: EnvelopSyncHelperDao

    @Before
    fun setUp() {
        // A sync left running by the previous test (its main looper is gone) would hold the shared per-account lock.
        EnvelopeSyncHelperRepository::class.java.getDeclaredField("accountSyncMutexes").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        server = StubServer(0, null)
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        val ams = AccountManagerSingleton
        ams.init(context)
        val access = logInAtStub(server, "anna", "anna123")
        token = access.accessToken
        ams.createAccount("anna@mail.example", access)
        val envelopes = Room.inMemoryDatabaseBuilder(context, EnvelopeDatabase::class.java).build()
        syncHelper = Room.inMemoryDatabaseBuilder(context, EnvelopSyncHelperDatabase::class.java).build().envelopeSyncHelper()
        val authBus = AuthBus()
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), authBus)
        val service = ServerModule.provideEnvelopeService(NetworkModule().provideHttpclient(ams, authBus, refresher), ams, KtorClientFactory(ams), refresher)
        val repository = InteractorsModule.provideEnvelopeRepository(envelopes.envelopeListDao(), envelopes.outbox(), service,
            envelopes.msgUIDSet(), envelopes.folderState(), syncHelper)
        val interactor = InteractorsModule.provideEnvelopeInteractor(repository, ams,
            InteractorsModule.provideEnvelopeSyncHelperRepository(syncHelper, service))
        vm = EnvelopeListViewModel(interactor, ams)
        vm.initialLoadData("INBOX")
        await { subjects() == setOf("Welcome to your mailbox", "Meeting on Friday") }
    }

    @After
    fun tearDown() {
        // Deleted uids stay hidden process-wide for a while; the next test's mailbox reuses them.
        listOf(1L, 2L).forEach { DeleteSuppressionStore.clear("anna@mail.example", "INBOX", it) }
        server.close()
        System.clearProperty("inbox.server")
    }

    @Test
    fun pullToRefreshAndTheQuickSyncBringTheServersChanges() {
        // Read elsewhere: the quick sync on resume brings the flag.
        put("INBOX", 1, "SEEN", true)
        vm.syncOnResume("INBOX")
        await { envelope(1)?.flags?.contains("SEEN") == true }
        // Moved away elsewhere: pull to refresh drops it.
        post("mailbox/anna@mail.example/folders/INBOX/messages/_move", """{"msguids":[1],"toFolder":"INBOX/social"}""")
        vm.onTriggerEnvelopeEvents(EnvelopeListEvents.refresh, "INBOX")
        await { subjects() == setOf("Meeting on Friday") }
    }

    @Test
    fun swipingMarksReadAndUnreadOnTheServer() {
        vm.onMessageFlagChange(listOf(2L), 2, true, "INBOX")
        assertTrue(envelope(2)!!.flags.contains("SEEN"))
        awaitServer { "SEEN" in flagsOnServer("INBOX", 2) }
        vm.onMessageFlagChange(listOf(2L), 2, false, "INBOX")
        awaitServer { "SEEN" !in flagsOnServer("INBOX", 2) }
    }

    @Test
    fun aDeleteCanBeUndoneAndOtherwiseReachesTheServerAfterTheSnackbar() {
        val undoable = mutableStateOf<List<UndoableDeletion>>(emptyList())
        val delete = showSnackbar(vm, CoroutineScope(Dispatchers.Main), {}, context, mutableStateOf("INBOX"), undoable, mutableStateOf(false))
        delete(2)
        assertEquals(setOf("Welcome to your mailbox"), subjects())
        await { runBlocking { syncHelper.getDueEnvelopeSyncData("anna@mail.example", Long.MAX_VALUE) }.isNotEmpty() }
        vm.undoPendingDelete(undoable.value.single().envelope, undoable.value.single().originalIndex)
        assertEquals(setOf("Welcome to your mailbox", "Meeting on Friday"), subjects())
        delete(1)
        // The deferred call waits on the looper's clock, then sends what is due by the wall clock: let both pass.
        val due = System.currentTimeMillis() + 5_100
        await { System.currentTimeMillis() > due }
        awaitServer { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); messagesOnServer("INBOX").keys == setOf(2L) }
    }

    @Test
    fun selectedMessagesGetALabelAndMoveToAFolder() {
        vm.selectedMessageList(1)
        vm.selectedMessageList(2)
        val state = mutableStateOf(vm.envelopeListState.value)
        LabelFlagAction(vm, state, mutableStateOf("INBOX"))(UserLabel(1, "Work"))
        awaitServer { listOf(1L, 2L).all { uid -> flagsOnServer("INBOX", uid).any { it.endsWith("LABEL1") } } }
        vm.selectedMessageList(1)
        vm.selectedMessageList(2)
        MoveToFolderAction(CoroutineScope(Dispatchers.Main), vm, context, mutableStateOf(vm.envelopeListState.value), mutableStateOf("INBOX"))(FolderModel("INBOX/social"))
        await { subjects().isEmpty() }
        awaitServer { messagesOnServer("INBOX/social").size == 2 }
    }

    @Test
    fun searchAndLabelChipsListOnlyTheMatches() {
        vm.getEnvelopeByQuery("INBOX", "Friday")
        await { subjects() == setOf("Meeting on Friday") }
        vm.clearSearch()
        put("INBOX", 2, "SEEN", true)
        vm.getEnvelopeByQuery("INBOX", "UNSEEN")
        await { subjects() == setOf("Welcome to your mailbox") }
    }

    private fun subjects() = vm.envelopeListState.value.envelopeList.map { it.subject }.toSet()

    private fun envelope(uid: Long): EnvelopeModel? = vm.envelopeListState.value.envelopeList.firstOrNull { it.msguid == uid }

    private fun await(condition: () -> Boolean) = awaitOnMain({ vm.envelopeListState.value }, condition)

    private fun awaitServer(condition: () -> Boolean) = awaitOnMain({ messagesOnServer("INBOX") }, condition)

    // ---- the stand-in server, as another client sees it

    private fun messagesOnServer(folder: String) = JsonParser.parseString(
        call("GET", "mailbox/anna@mail.example/folders/${folder.replace("/", "%2F")}/messages", null)
    ).asJsonObject.getAsJsonArray("messages").associate { it.asJsonObject.get("msguid").asLong to it.asJsonObject }

    private fun flagsOnServer(folder: String, uid: Long) = messagesOnServer(folder).getValue(uid).getAsJsonArray("flags").map { it.asString }

    private fun put(folder: String, uid: Long, flag: String, set: Boolean) = call("PUT",
        "mailbox/anna@mail.example/folders/$folder/messages", """{"update":{"flag":{"flag":"$flag","set":$set}},"msguids":[$uid]}""")

    private fun post(path: String, body: String) = call("POST", path, body)

    private fun call(method: String, path: String, body: String?): String =
        (URL(server.url("api.mailservice.example") + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { it.write(body.toByteArray()) }
            }
            inputStream.bufferedReader().readText()
        }
}
