/*
 * Drives EnvelopeListViewModel end to end against a local StubServer under Robolectric. Before
 * each test, setUp builds an AppGraph wired to that server, loads INBOX and blocks until its two
 * starting messages are listed. Each test acts through the view model or the screen helpers it
 * imports (showSnackbar, LabelFlagAction, MoveToFolderAction, OutboxSendAction). It then polls the
 * list state with await, or the server's own listing with awaitServer, which reads folders over
 * plain HTTP with the account's token. The "inbox.server" property, the per-account sync locks and
 * the delete suppression are process-wide, so setUp and tearDown reset them around every test.
 */
package lv.inbox.v2.messagelist

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.message.model.InternetAddress
import lv.inbox.v2.message.model.MessageData
import lv.inbox.v2.messagelist.banner.BannerState
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.banner.di.BannerModule
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListEvents
import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion
import lv.inbox.v2.messagelist.ui.screens.showSnackbar
import lv.inbox.v2.navigation.LabelFlagAction
import lv.inbox.v2.navigation.MoveToFolderAction
import lv.inbox.v2.navigation.OutboxSendAction
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.sync.envelopes.DeleteSuppressionStore
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository
import lv.inbox.v2.worker.AppGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.StubServer

/** The message list's jobs through EnvelopeListViewModel, its interactor, repository and DAOs (and its top banner), against the stand-ins as Anna. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnvelopeListViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: StubServer
    private lateinit var graph: AppGraph
    /**
     * Access token of the active account; call sends it as the Bearer header, so the test's own
     * HTTP requests read and change the same mailbox the app syncs.
     */
    private lateinit var token: String
    private lateinit var vm: EnvelopeListViewModel
    /**
     * Table of pending envelope sync work; the delete test polls it to see a swipe-delete queued
     * before undoing it.
     */
    private lateinit var syncHelper: EnvelopSyncHelperDao

    @Before
    fun setUp() {
        // A sync left running by the previous test (its main looper is gone) would hold the shared per-account lock.
        EnvelopeSyncHelperRepository::class.java.getDeclaredField("accountSyncMutexes").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        // The port the server actually listens on is read back with port() for the property below.
        server = StubServer(0, null)
        // Set before AppGraph is built and cleared in tearDown, so the app side of each test
        // addresses this test's server.
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        graph = AppGraph(context, server)
        token = graph.token.accessToken
        syncHelper = graph.syncHelperDao
        // The view model shares the graph's interactor and ams, so its writes land in the same
        // DAOs that syncHelper and graph.envelopes query here.
        vm = EnvelopeListViewModel(graph.envelopeInteractor, graph.ams)
        vm.initialLoadData("INBOX")
        // Every test therefore starts from a fully loaded two-message inbox.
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
        // The resume sync must pick up a flag changed by another client without a full reload.
        vm.syncOnResume("INBOX")
        await { envelope(1)?.flags?.contains("SEEN") == true }
        // Moved away elsewhere: pull to refresh drops it.
        post("mailbox/anna@mail.example/folders/INBOX/messages/_move", """{"msguids":[1],"toFolder":"INBOX/social"}""")
        // Pull to refresh must also notice a removal: after the move only one message is left in
        // the list.
        vm.onTriggerEnvelopeEvents(EnvelopeListEvents.refresh, "INBOX")
        await { subjects() == setOf("Meeting on Friday") }
    }

    @Test
    fun swipingMarksReadAndUnreadOnTheServer() {
        // The read flag is set on uid 2 in INBOX; the next line checks the local list at once
        // without waiting, while the server update arrives asynchronously.
        vm.onMessageFlagChange(listOf(2L), 2, true, "INBOX")
        assertTrue(envelope(2)!!.flags.contains("SEEN"))
        // awaitServer polls the server's listing until the flag shows there.
        awaitServer { "SEEN" in flagsOnServer("INBOX", 2) }
        vm.onMessageFlagChange(listOf(2L), 2, false, "INBOX")
        awaitServer { "SEEN" !in flagsOnServer("INBOX", 2) }
    }

    @Test
    fun aDeleteCanBeUndoneAndOtherwiseReachesTheServerAfterTheSnackbar() {
        val undoable = mutableStateOf<List<UndoableDeletion>>(emptyList())
        // showSnackbar returns the handler a swipe calls with a uid; undoable collects the
        // deletions that can still be undone.
        val delete = showSnackbar(vm, CoroutineScope(Dispatchers.Main), {}, context, mutableStateOf("INBOX"), undoable, mutableStateOf(false))
        delete(2)
        // The row disappears immediately, before anything is sent.
        assertEquals(setOf("Welcome to your mailbox"), subjects())
        // Long.MAX_VALUE as the time makes any queued entry count as due, so this waits only until
        // the delete is queued at all.
        await { runBlocking { syncHelper.getDueEnvelopeSyncData("anna@mail.example", Long.MAX_VALUE) }.isNotEmpty() }
        // Undo restores the envelope at the index it was removed from, so both subjects are back.
        vm.undoPendingDelete(undoable.value.single().envelope, undoable.value.single().originalIndex)
        assertEquals(setOf("Welcome to your mailbox", "Meeting on Friday"), subjects())
        // This second delete is left alone, so it must reach the server.
        delete(1)
        // The deferred call waits on the looper's clock, then sends what is due by the wall clock: let both pass.
        val due = System.currentTimeMillis() + 5_100
        await { System.currentTimeMillis() > due }
        // Each poll advances the main looper by 1 s so the delayed send can fire; only uid 2 may
        // remain in the server's INBOX.
        awaitServer { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); messagesOnServer("INBOX").keys == setOf(2L) }
    }

    @Test
    fun selectedMessagesGetALabelAndMoveToAFolder() {
        // Both inbox messages become the current selection.
        vm.selectedMessageList(1)
        vm.selectedMessageList(2)
        // The label action reads the selection from a snapshot of the list state taken at this
        // point.
        val state = mutableStateOf(vm.envelopeListState.value)
        LabelFlagAction(vm, state, mutableStateOf("INBOX"))(UserLabel(1, "Work"))
        // Each of the two uids must carry a flag ending in LABEL1 on the server.
        awaitServer { listOf(1L, 2L).all { uid -> flagsOnServer("INBOX", uid).any { it.endsWith("LABEL1") } } }
        // Both messages are selected again before the second action.
        vm.selectedMessageList(1)
        vm.selectedMessageList(2)
        MoveToFolderAction(CoroutineScope(Dispatchers.Main), vm, context, mutableStateOf(vm.envelopeListState.value), mutableStateOf("INBOX"))(FolderModel("INBOX/social"))
        await { subjects().isEmpty() }
        // The move is checked from the destination side: both messages appear in INBOX/social,
        // whose slash messagesOnServer escapes as %2F.
        awaitServer { messagesOnServer("INBOX/social").size == 2 }
    }

    @Test
    fun searchAndLabelChipsListOnlyTheMatches() {
        // A free-text query narrows the list to the one subject that matches.
        vm.getEnvelopeByQuery("INBOX", "Friday")
        await { subjects() == setOf("Meeting on Friday") }
        vm.clearSearch()
        // Uid 2 is marked read on the server before the query, so an UNSEEN search returns only
        // the still unread welcome message.
        put("INBOX", 2, "SEEN", true)
        vm.getEnvelopeByQuery("INBOX", "UNSEEN")
        await { subjects() == setOf("Welcome to your mailbox") }
    }

    @Test
    fun scrollingToTheEndBringsTheNextPageUntilTheLast() {
        // A page is 100 messages: with 101 in the folder the last one comes on the second page.
        (1..99).forEach { send("Note $it") }
        // Refresh fetches the 99 new messages; the first page then holds 100 of the 101.
        vm.onTriggerEnvelopeEvents(EnvelopeListEvents.refresh, "INBOX")
        await { vm.envelopeListState.value.envelopeList.size == 100 }
        // fetchNewEnvelopes is the event sent at the end of the scroll, asking for the next page.
        vm.onTriggerEnvelopeEvents(EnvelopeListEvents.fetchNewEnvelopes, "INBOX")
        // The isLoadingMore check makes sure the page load has finished, not only that the list
        // has grown.
        await { vm.envelopeListState.value.envelopeList.size == 101 && !vm.envelopeListState.value.isLoadingMore }
        // The first message and the last note both listed show that the two pages together cover
        // the folder.
        assertTrue(subjects().containsAll(listOf("Welcome to your mailbox", "Note 99")))
        // Scrolling on at the end: the list learns that there is no more.
        await { vm.onTriggerEnvelopeEvents(EnvelopeListEvents.fetchNewEnvelopes, "INBOX"); vm.envelopeListState.value.endOfPaginationReached }
        // The extra end-of-list calls added nothing: still 101.
        assertEquals(101, vm.envelopeListState.value.envelopeList.size)
    }

    @Test
    fun queuedMailShowsInTheOutboxWhereItIsCancelledOrSent() {
        // WorkManager is started so the outbox send can run as background work.
        graph.startWorkManager()
        // Rows go straight into the outbox DAO, as the composer would leave them.
        runBlocking { listOf("Cancelled", "Sent later").forEach { graph.envelopes.outbox().insert(queued(it)) } }
        vm.setActiveFolder("INBOX/outbox")
        await { subjects() == setOf("Cancelled", "Sent later") }
        // The recipient comes from the envTo JSON that queued writes.
        assertEquals("berzs@mail.example", envelope("Cancelled").to.single().address)
        // Swiped away in the outbox: cancelled at once, no snackbar wait.
        showSnackbar(vm, CoroutineScope(Dispatchers.Main), {}, context, mutableStateOf("INBOX/outbox"), mutableStateOf(emptyList()),
            mutableStateOf(false))(envelope("Cancelled").msguid)
        // The outbox's send button sends what is left.
        online()
        // The send runs only after online() above, since Robolectric's default network reports no
        // validated internet.
        OutboxSendAction(true, context, NavHostController(context))()
        // The outbox list empties once the remaining row is sent.
        await { subjects().isEmpty() }
        // The server's sent folder must hold the message that was sent and not the cancelled one.
        val sent = messagesOnServer("INBOX/sent").values.map { it.get("subject").asString }
        assertTrue("Sent later" in sent && "Cancelled" !in sent)
        // Back in the inbox, mail queued later stays out of its list.
        vm.setActiveFolder("INBOX")
        // Waiting for the load to end keeps the insert below from racing the inbox's own load.
        await { "Meeting on Friday" in subjects() && !vm.envelopeListState.value.isLoading }
        runBlocking { graph.envelopes.outbox().insert(queued("Queued later")) }
        // About 2 s of checks (50 rounds of 40 ms), running the main looper each round, show the
        // new outbox row never appears in the inbox list.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(subjects().toString(), "Meeting on Friday" in subjects() && "Queued later" !in subjects())
            Thread.sleep(40)
        }
    }

    @Test
    fun accountsWithTheSameUidsKeepTheirOwnMessages() {
        // Uids count from 1 in each account's folder: Jānis's inbox's first shares Anna's.
        val anna = graph.ams.getActiveAccount()!!
        // The second account gets its token by logging in at the server, and switchAccount makes
        // it the one listed.
        vm.switchAccount(graph.ams.createAccount("berzs@mail.example", logInAtStub(server, "berzs", "berzs123")))
        // The second account's inbox holds a single message, Hello.
        await { subjects() == setOf("Hello") && !vm.envelopeListState.value.isLoading }
        vm.switchAccount(anna)
        await { !vm.envelopeListState.value.isLoading }
        // After switching back, the list must show the first account's two messages, not the other
        // account's message with the same uid 1.
        assertEquals(setOf("Welcome to your mailbox", "Meeting on Friday"), subjects())
    }

    @Test
    fun theTopBannerComesFromTheAdServerAndRestsForThreeMinutesOnceShown() {
        // The banner view model is assembled by hand from BannerModule's providers, using
        // graph.http, graph.cachedHttp and the promotionList DAO, so its requests go to the same
        // server.
        val banners = MessageListBannerViewModel(BannerModule.provideBannerInteractor(BannerModule.provideBannerRepository(
            BannerModule.provideBannerService(graph.http, graph.cachedHttp), graph.envelopes.promotionList()), graph.ams), graph.ams)
        banners.getMessageListBannerUrl()
        // Unlike await, this watches the banner state rather than the message list.
        awaitOnMain({ banners.bannerState.value }) { banners.bannerState.value.banner != null }
        val top = banners.bannerState.value.banner!!.app_top!!
        // The top banner's URL must be the app_top endpoint with a language parameter, and its
        // size must fall within 1..640 by 1..160.
        assertTrue(top.url!!.contains("/banner/app_top?lang=") && top.width in 1..640 && top.height in 1..160)
        // Its page has loaded (the impression is sent): no new request within the three minutes.
        banners.setLastTimeToShow(top.impression, top.subImpression, top.ttl)
        // The state is cleared so the check below sees whether a new request fills it again.
        banners.resetBannerState()
        banners.getMessageListBannerUrl()
        // About 1 s of looper runs (25 rounds of 40 ms) gives any new request time to land; the
        // state must stay empty.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(40) }
        assertEquals(BannerState(), banners.bannerState.value)
    }

    /**
     * A set: order and duplicate subjects are ignored by every comparison made with it.
     */
    private fun subjects() = vm.envelopeListState.value.envelopeList.map { it.subject }.toSet()

    /**
     * Throws unless exactly one listed envelope has this subject.
     */
    private fun envelope(subject: String) = vm.envelopeListState.value.envelopeList.single { it.subject == subject }

    /**
     * Null when the uid is not listed, so callers can wait for it to appear.
     */
    private fun envelope(uid: Long): EnvelopeModel? = vm.envelopeListState.value.envelopeList.firstOrNull { it.msguid == uid }

    /**
     * await polls the condition while watching the view model's list state; awaitServer gives
     * awaitOnMain the server's INBOX listing as the watched value instead.
     */
    private fun await(condition: () -> Boolean) = awaitOnMain({ vm.envelopeListState.value }, condition)

    private fun awaitServer(condition: () -> Boolean) = awaitOnMain({ messagesOnServer("INBOX") }, condition)

    /** A validated internet connection, as a device has online (Robolectric's default network has neither). */
    private fun online() = context.getSystemService(ConnectivityManager::class.java)!!.let { cm ->
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            // Both capabilities are added to the active network's capabilities.
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    /** A message to Jānis as the composer puts it in the outbox before the worker sends it. */
    private fun queued(subject: String): OutboxModel {
        // Serializer for the address lists stored as JSON text in envTo and fromEmail.
        val addresses = ListSerializer(InternetAddress.serializer())
        val to = listOf(InternetAddress("berzs@mail.example"))
        val from = listOf(InternetAddress("anna@mail.example"))
        val payload = MessageData("Anna Ozola", to, emptyList(), emptyList(), subject, "<p>Hi</p>", emptyList(), null, -1, 0, from)
        // The payload is stored as JSON text, with envSubject and envTo carrying the subject and
        // recipients alongside it; datetime is the current time.
        return OutboxModel(account = "anna@mail.example", action = ComposeAction.NEW_MESSAGE.action, flag = null,
            payload = Json.encodeToString(payload), envSubject = subject, envTo = Json.encodeToString(addresses, to),
            datetime = System.currentTimeMillis(), triesCount = 0, status = 1, lastError = null, sendOn = 0, folder = null,
            msgUid = -1, attachmentDataNetwork = 0, fromEmail = Json.encodeToString(addresses, from), sendErrorCode = null,
            sendErrorMessage = null)
    }

    // ---- the stand-in server, as another client sees it

    private fun messagesOnServer(folder: String) = JsonParser.parseString(
        call("GET", "mailbox/anna@mail.example/folders/${folder.replace("/", "%2F")}/messages", null)
    ).asJsonObject.getAsJsonArray("messages").associate { it.asJsonObject.get("msguid").asLong to it.asJsonObject }

    /**
     * getValue throws if the uid is not in the folder, failing the check outright.
     */
    private fun flagsOnServer(folder: String, uid: Long) = messagesOnServer(folder).getValue(uid).getAsJsonArray("flags").map { it.asString }

    /**
     * The folder goes into the path unescaped, unlike messagesOnServer, which escapes slashes.
     */
    private fun put(folder: String, uid: Long, flag: String, set: Boolean) = call("PUT",
        "mailbox/anna@mail.example/folders/$folder/messages", """{"update":{"flag":{"flag":"$flag","set":$set}},"msguids":[$uid]}""")

    private fun post(path: String, body: String) = call("POST", path, body)

    /** A message from Anna to herself, sent as the app sends: a multipart form. */
    private fun send(subject: String) = call("POST", "message/send", listOf("to[0]" to "anna@mail.example", "subject" to subject)
        .joinToString("") { (k, v) -> "--b\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n" } + "--b--\r\n",
        "multipart/form-data; boundary=b")

    /**
     * Reading inputStream throws IOException on a status of 400 or above, so a rejected server
     * call fails the test directly.
     */
    private fun call(method: String, path: String, body: String?, type: String = "application/json"): String =
        (URL(server.url("api.mailservice.example") + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                // Output must be enabled before the body can be written.
                doOutput = true
                setRequestProperty("Content-Type", type)
                outputStream.use { it.write(body.toByteArray()) }
            }
            // The whole response body is returned as text for JsonParser.
            inputStream.bufferedReader().readText()
        }
}
