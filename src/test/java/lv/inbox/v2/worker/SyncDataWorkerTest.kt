package lv.inbox.v2.worker

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.folderlist.di.FolderServerModule
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.message.di.MessageModule
import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.messagelist.di.InteractorsModule
import lv.inbox.v2.messagelist.di.ServerModule
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import lv.inbox.v2.push.NotificationActionReceiver
import lv.inbox.v2.webdav.WebDavModule
import lv.inbox.v2.worker.module.WorkerModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** The app's singletons as its Hilt modules build them, for Anna signed in at the stand-in server. */
class AppGraph(val context: Context, val server: StubServer) {
    val ams = AccountManagerSingleton.also { it.init(context) }
    val token = logInAtStub(server, "anna", "anna123").also { ams.createAccount("anna@mail.example", it) }
    private val authBus = AuthBus()
    private val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), authBus)
    val http = NetworkModule().provideHttpclient(ams, authBus, refresher)
    val cachedHttp = NetworkModule().provideHttpClientWithCache(ams, authBus, refresher)
    val envelopes = Room.inMemoryDatabaseBuilder(context, EnvelopeDatabase::class.java).build()
    val folderDao = Room.inMemoryDatabaseBuilder(context, FolderDatabase::class.java).build().folderDao()
    val folderService = FolderServerModule.provideFolderService(ams, http, KtorClientFactory(ams), refresher)
    val syncHelperDao = Room.inMemoryDatabaseBuilder(context, EnvelopSyncHelperDatabase::class.java).build().envelopeSyncHelper()
    private val envelopeService = ServerModule.provideEnvelopeService(http, ams, KtorClientFactory(ams), refresher)
    private val syncHelper = InteractorsModule.provideEnvelopeSyncHelperRepository(syncHelperDao, envelopeService)
    val envelopeInteractor = InteractorsModule.provideEnvelopeInteractor(
        InteractorsModule.provideEnvelopeRepository(envelopes.envelopeListDao(), envelopes.outbox(), envelopeService,
            envelopes.msgUIDSet(), envelopes.folderState(), syncHelperDao),
        ams, syncHelper)

    /** WorkManager with the app's worker factory, fresh for this test's context. */
    fun startWorkManager() {
        val clients = KtorClientFactory(ams)
        val messages = MessageModule.provideMessageRepository(
            MessageModule.provideMessageService(http, clients.buildWithMultiPart(), ams), context, envelopes.outbox(), folderDao)
        val webDav = WebDavModule.provideWebDavClient(WebDavModule.provideWebDavHttpClient(),
            WebDavModule.provideFileStorage(context), WebDavModule.provideWebDavAuth())
        val factory = WorkerModule.provideEnvelopeSyncDataWorkerFactory(syncHelper, syncHelperDao, messages, envelopeInteractor, webDav)
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        WorkManager.initialize(context, Configuration.Builder().setWorkerFactory(factory).build())
    }

    /** The msguids in one of Anna's folders on the server. */
    fun serverUids(folder: String): List<Long> {
        val c = URL(server.url("api.mailservice.example") + "mailbox/anna@mail.example/folders/$folder/messages")
            .openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer ${token.accessToken}")
        return Regex("\"msguid\":(\\d+)").findAll(c.inputStream.bufferedReader().readText()).map { it.groupValues[1].toLong() }.toList()
    }

    fun awaitWork(tag: String? = null) {
        val wm = WorkManager.getInstance(context)
        val end = System.currentTimeMillis() + 15_000
        while (wm.getWorkInfosByTag(tag ?: SyncDataWorker::class.java.name).get().any { !it.state.isFinished }) {
            check(System.currentTimeMillis() < end) { "work did not finish" }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncDataWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StubServer(0, null)
    private lateinit var graph: AppGraph

    @Before
    fun setUp() {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        graph = AppGraph(context, server)
        graph.startWorkManager()
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    @Test
    fun aDeleteFromANotificationRunsInTheWorkerAndDeletesOnTheServer() {
        val uid = graph.serverUids("INBOX").first()
        NotificationActionReceiver().onReceive(context, Intent("ACTION_DELETE")
            .putExtra("accountName", "anna@mail.example").putExtra("folderName", "INBOX").putExtra("msguid", uid))
        graph.awaitWork()
        assertEquals(WorkInfo.State.SUCCEEDED,
            WorkManager.getInstance(context).getWorkInfosByTag(SyncDataWorker::class.java.name).get().single().state)
        assertFalse(uid in graph.serverUids("INBOX"))
    }
}
