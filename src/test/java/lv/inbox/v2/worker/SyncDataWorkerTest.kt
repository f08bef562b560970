/*
 * Tests the app's background jobs under the Hilt application at a StubServer whose state sits in a
 * temp directory. `AppGraph` builds the app's network, database and envelope singletons by hand,
 * as the Hilt modules do, and can install WorkManager with the app's worker factory. `setUp`
 * points the app at the server, gives the device an id, logs in, creates the account, turns the
 * push preference on and grants the notification permission. The push tests feed a message to the
 * Firebase or Huawei messaging service and read the posted notification back, then fire its delete
 * action, run its tap or check its layout. The other tests check token registration through the
 * server's state file and the widget's refresh through views built from its RemoteViews.
 */
package lv.inbox.v2.worker

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetHostView
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.AppWidgetId
import androidx.glance.appwidget.runComposition
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.push.RemoteMessage as HmsRemoteMessage
import dagger.hilt.android.EntryPointAccessors
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.giveTheDeviceAnId
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.login.model.AccessToken
import lv.inbox.v2.message.di.MessageModule
import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.messagelist.di.InteractorsModule
import lv.inbox.v2.messagelist.di.ServerModule
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import lv.inbox.v2.push.MyFirebaseMessagingService
import lv.inbox.v2.push.MyHmsMessageService
import lv.inbox.v2.push.NotificationActionActivity
import lv.inbox.v2.push.PushOpenParams
import lv.inbox.v2.push.PushOpenResult
import lv.inbox.v2.push.PushOpenViewModel
import lv.inbox.v2.settings.dataStore
import lv.inbox.v2.webdav.WebDavModule
import lv.inbox.v2.widget.InboxGlanceWidget
import lv.inbox.v2.widget.WidgetConfigDataStore
import lv.inbox.v2.widget.WidgetEntryPoint
import lv.inbox.v2.worker.module.WorkerModule
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The app's singletons as its Hilt modules build them, for Anna signed in at the stand-in server. */
class AppGraph(val context: Context, val server: StubServer) {
    /**
     * Initialized before any other member uses the account manager; `also` returns the singleton
     * itself.
     */
    val ams = AccountManagerSingleton.also { it.init(context) }
    /**
     * The login runs and the account exists before any HTTP client is built, so the clients find a
     * token.
     */
    val token = logInAtStub(server, "anna", "anna123").also { ams.createAccount("anna@mail.example", it) }
    private val authBus = AuthBus()
    /**
     * Both HTTP clients below share this refresher and bus.
     */
    private val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), authBus)
    val http = NetworkModule().provideHttpclient(ams, authBus, refresher)
    val cachedHttp = NetworkModule().provideHttpClientWithCache(ams, authBus, refresher)
    /**
     * In-memory databases, so each graph starts empty.
     */
    val envelopes = Room.inMemoryDatabaseBuilder(context, EnvelopeDatabase::class.java).build()
    val folderDao = Room.inMemoryDatabaseBuilder(context, FolderDatabase::class.java).build().folderDao()
    val syncHelperDao = Room.inMemoryDatabaseBuilder(context, EnvelopSyncHelperDatabase::class.java).build().envelopeSyncHelper()
    private val envelopeService = ServerModule.provideEnvelopeService(http, ams, KtorClientFactory(ams), refresher)
    private val syncHelper = InteractorsModule.provideEnvelopeSyncHelperRepository(syncHelperDao, envelopeService)
    /**
     * The envelope repository is built from four DAOs of the one envelope database plus the
     * sync-helper DAO, so the interactor and the worker factory see the same tables.
     */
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
        // Clears WorkManagerImpl's static instances by reflection, because
        // `WorkManager.initialize` throws if an instance already exists, as one can from an
        // earlier test or the application.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        // From here on, every worker WorkManager creates comes from the app's factory with this
        // graph's dependencies.
        WorkManager.initialize(context, Configuration.Builder().setWorkerFactory(factory).build())
    }
}

/**
 * The background jobs under the Hilt application, for Anna signed in at the stand-in servers with
 * push on: a push message's notification and its actions (the delete runs in SyncDataWorker), the
 * push token, the home-screen widget (its composition's RemoteViews applied as a widget host does).
 */
@RunWith(RobolectricTestRunner::class)
class SyncDataWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Passed to the server as its state directory; the token test reads `state.json` from it.
     */
    private val data = Files.createTempDirectory("stub")
    private val server = StubServer(0, data)
    private lateinit var token: AccessToken
    /**
     * A getter, so each use asks the Hilt application for its entry point afresh.
     */
    private val app get() = EntryPointAccessors.fromApplication(context, WidgetEntryPoint::class.java)

    @Before
    fun setUp() {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        giveTheDeviceAnId(context)
        // The token is kept because `serverMessages` reads the mailbox with it directly.
        token = logInAtStub(server, "anna", "anna123")
        AccountManagerSingleton.createAccount("anna@mail.example", token)
        // `runBlocking` waits until the push preference is stored, so the messaging services
        // already see push as on.
        runBlocking { context.dataStore.edit { it[booleanPreferencesKey("push_notifications")] = true } }
        // Without this permission the app may post nothing, and `push` would wait in vain.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    /** Subject to msguid of Anna's messages in a folder on the server. */
    private fun serverMessages(folder: String): Map<String, Long> {
        val c = URL(server.url("api.mailservice.example") + "mailbox/anna@mail.example/folders/$folder/messages")
            .openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer ${token.accessToken}")
        val list = JSONObject(c.inputStream.bufferedReader().readText()).getJSONArray("messages")
        // Keyed by subject; if two messages share a subject, `associate` keeps the last one's
        // msguid.
        return (0 until list.length()).map(list::getJSONObject).associate { it.getString("subject") to it.getLong("msguid") }
    }

    /**
     * The push server's message for a new mail in Anna's INBOX, as the messaging service (Firebase's,
     * or with [hms] Huawei's) gets it; returns the posted notification.
     */
    private fun push(subject: String, hms: Boolean = false): Notification {
        // `getValue` throws if the server has no message with that subject, so the push always
        // names a message that exists.
        val data = mapOf(
            "msguid" to serverMessages("INBOX").getValue(subject).toString(), "mailSubject" to subject,
            "mailFrom" to "Jānis Bērzs <berzs@mail.example>", "email" to "anna@mail.example", "mailbox" to "INBOX",
            "message" to "Hi Anna", "unread" to "2", "recent" to "1")
        // Each call builds and creates a fresh service instance, then delivers the payload as that
        // platform's message type.
        if (hms) Robolectric.buildService(MyHmsMessageService::class.java).create().get().onMessageReceived(HmsRemoteMessage(data))
        else Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(bundleOf(*data.toList().toTypedArray())))
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Waits for a notification with actions, the kind a new-mail push posts; `single` then
        // fails if there is more than one.
        awaitOnMain({ shown.allNotifications }) { shown.allNotifications.any { it.actions != null } }
        return shown.allNotifications.single { it.actions != null }
    }

    @Test
    fun aPushMessagesNotificationDeleteActionDeletesTheMessageOnTheServer() {
        val delete = push("Meeting on Friday").actions.single { it.title == "Delete" }
        // Sending the action's PendingIntent is what enqueues the work tagged with
        // SyncDataWorker's class name.
        delete.actionIntent.send()
        val work = WorkManager.getInstance(context)
        // Waits until work with that tag exists and all of it has finished, in success or failure;
        // only the server's mailbox shows which.
        awaitOnMain({ work.getWorkInfosByTag(SyncDataWorker::class.java.name).get() }) {
            work.getWorkInfosByTag(SyncDataWorker::class.java.name).get().let { it.isNotEmpty() && it.all { w -> w.state.isFinished } }
        }
        assertFalse("Meeting on Friday" in serverMessages("INBOX"))
    }

    @Test
    fun aHuaweiPushMessagePostsTheSameNotification() {
        val shown = push("Meeting on Friday", hms = true)
        // The title is the display name from the From field, without the address.
        assertEquals("Jānis Bērzs", shown.extras.getString(Notification.EXTRA_TITLE))
        // The action order is checked, not just the set of actions.
        assertEquals(listOf("Reply", "Delete"), shown.actions.map { it.title.toString() })
    }

    @Test
    fun tappingTheNotificationOpensThePushedMessage() {
        // The intent that the content PendingIntent wraps, as a tap would deliver it.
        val tap = shadowOf(push("Meeting on Friday").contentIntent).savedIntent
        // Creating the activity is enough for it to start the next activity with the push extras.
        val activity = Robolectric.buildActivity(NotificationActionActivity::class.java, tap).create().get()
        // MainActivity hands these extras to the push-loading route, whose view model resolves them.
        val main = shadowOf(activity).nextStartedActivity
        assertTrue(main.getBooleanExtra("push_open", false))
        // Missing numbers fall back to -1 or the view model's default action; a missing string
        // extra fails at `!!`.
        val params = PushOpenParams(main.getLongExtra("msguid", -1), main.getStringExtra("folderName")!!,
            main.getStringExtra("accountName")!!, main.getStringExtra("subject")!!, main.getStringExtra("from")!!,
            main.getIntExtra("action", PushOpenViewModel.DEFAULT_ACTION))
        // Resolves the message with the envelope interactor from the app's Hilt graph, as the push
        // route does.
        val opened = runBlocking { PushOpenViewModel(app.envelopeInteractor(), AccountManagerSingleton).resolve(params) }
        // The subject appears percent-encoded inside the envelope JSON.
        assertTrue(opened.toString(), opened is PushOpenResult.OpenMessage && "Meeting%20on%20Friday" in opened.envelopeJson)
    }

    @Test
    fun aNewPushTokenIsRegisteredWithThePushServer() {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-1")
        val state = data.resolve("state.json")
        // The token is registered in the background, so this polls until the server's state file
        // exists and contains it.
        awaitOnMain({ "no token" }) { Files.exists(state) && "fcm-token-1" in Files.readString(state) }
        // Takes the first registered device; the test expects only this device to register.
        val device = JSONObject(Files.readString(state)).getJSONObject("devices").let { it.getJSONObject(it.keys().next()) }
        assertEquals("fcm-token-1", device.getString("token"))
        assertEquals("anna@mail.example", device.getJSONArray("users").getString(0))
    }

    @OptIn(ExperimentalGlanceApi::class)
    @Test
    fun theWidgetsRefreshButtonLoadsTheInboxIntoItsList() {
        val id = AppWidgetId(7)
        // The widget's account and folder are saved before composing, because the composition
        // reads them.
        WidgetConfigDataStore(context).saveConfig(id.appWidgetId, "anna@mail.example", "INBOX")
        // The host applies each RemoteViews that the widget's composition gives, on the main thread.
        val views = AtomicReference<RemoteViews>()
        val composing = CoroutineScope(Dispatchers.Default).launch { InboxGlanceWidget().runComposition(context, id).collect(views::set) }
        awaitOnMain({ views.get() }) { views.get() != null }
        // The header's buttons: the app, refresh, compose.
        clickable(views.get().apply(context, AppWidgetHostView(context)))[1].performClick()
        var texts = emptyList<String>()
        // Rebuilds the views on each poll so later emissions show up; `texts` keeps the last read
        // for the assertion below.
        awaitOnMain({ texts }) { texts = texts(views.get().apply(context, AppWidgetHostView(context))); "Meeting on Friday" in texts }
        // Stops the composition, which would otherwise keep collecting after the test ends.
        composing.cancel()
        assertTrue(texts.toString(), "Welcome to your mailbox" in texts)
    }

    /** The views the widget host lets the user tap, in layout order. */
    private fun clickable(view: View): List<View> = listOfNotNull(view.takeIf { it.hasOnClickListeners() }) +
        ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { clickable(g.getChildAt(it)) } } ?: emptyList())

    /** The texts the widget host shows, list rows included. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is AdapterView<*> -> (0 until (view.adapter?.count ?: 0)).flatMap { texts(view.adapter.getView(it, null, view)) }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
