/*
 * Exercises WebDavViewModel, WebDavClient and the upload and download workers end to end against a
 * local StubServer whose home folder starts with Documents and welcome.txt. setUp gives each test
 * a fresh server and clears FileProvider's and WorkManager's static state. It then signs in
 * through the server's OAuth form, builds one WebDavClient shared by the view model and the
 * workers, and opens the user folder. Queued work only runs once networkAvailable reports a
 * network to WorkManager's callbacks. Every wait goes through await, which runs the main looper so
 * the view model's state updates happen. put adds files on the server without the view model, so a
 * refresh is needed before they appear.
 */
package lv.inbox.v2.webdav

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.R
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.model.AccessToken
import lv.inbox.v2.webdav.data.FileSortType
import lv.inbox.v2.webdav.data.UploadStatus
import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.network.WebDavClient
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel
import lv.inbox.v2.webdav.worker.FileDownloadWorker
import lv.inbox.v2.webdav.worker.FileUploadWorker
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.StubServer

/** The Files jobs through WebDavViewModel, its workers and WebDavClient against the stand-in WebDAV server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebDavJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Starts and ends with a slash, so home + a relative path is a full server path and folder
     * paths compare equal to the view model's.
     */
    private val home = "/anna@mail.example/"
    private lateinit var server: StubServer
    private lateinit var client: WebDavClient
    private lateinit var vm: WebDavViewModel

    /**
     * The same auth object goes to the client and to each thumbnail resolver, the restarted view
     * model's included.
     */
    private val auth = WebDavModule.provideWebDavAuth()

    @Before
    fun setUp() {
        // A new server per test, so changes on the server never reach the next test.
        server = StubServer(0, null)
        // FileProvider keeps the roots it read in a static map, and each test has its own cache directory.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        AccountManagerSingleton.init(context)
        // The access token comes from a real login at this server; the refresh token is never used
        // here.
        AccountManagerSingleton.createAccount("anna@mail.example", AccessToken(accessToken = login(), refreshToken = "r"))
        val storage = WebDavModule.provideFileStorage(context)
        // The one client is shared by the view model and both workers, so the interceptor added in
        // one test sees the workers' requests too.
        client = WebDavModule.provideWebDavClient(WebDavModule.provideWebDavHttpClient(), storage, auth)
        // Gives the workers the test's client; returning null for any other name lets WorkManager
        // fall back to its default way of creating workers.
        val factory = object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, params: WorkerParameters): ListenableWorker? = when (name) {
                FileUploadWorker::class.java.name -> FileUploadWorker(c, params, client)
                FileDownloadWorker::class.java.name -> FileDownloadWorker(c, params, client)
                else -> null
            }
        }
        // WorkManager keeps its first instance for the process; each test gets one of its own context.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            // Nulling both fields lets initialize below succeed again in this process instead of
            // failing because WorkManager is already set up.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        WorkManager.initialize(
            context,
            Configuration.Builder().setWorkerFactory(factory).build()
        )
        vm = WebDavViewModel(context, client, WebDavModule.provideThumbResolver(auth), storage)
        // The user name is set before the user folder is opened.
        vm.setUsername("anna@mail.example")
        vm.openUserFolder("anna@mail.example")
        // Every test starts with the home folder already listed.
        await { vm.state.value.items.isNotEmpty() }
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    @Test
    fun browseListsTheUserFolderOpensSubfoldersAndGoesBack() {
        // Folders are listed before files.
        assertEquals(listOf("Documents", "welcome.txt"), names())
        assertTrue(item("Documents").isDirectory)
        vm.openFolder(item("Documents"))
        await { vm.state.value.currentFolder.path == "${home}Documents/" }
        vm.openParent()
        // The names check makes sure the parent's listing has loaded again, not only that the path
        // changed.
        await { vm.state.value.currentFolder.path == home && names().isNotEmpty() }
        vm.queryWebDavRoot()
        // The root query finds the user's home folder as its only domain folder.
        await { vm.state.value.domainFolders.map { it.path } == listOf(home) }
    }

    @Test
    fun browseWithARevokedTokenShowsTheAuthenticationError() {
        // The active account's token is replaced with one the server refuses.
        AccountManagerSingleton.setAuthToken(AccountManagerSingleton.getActiveAccount()!!, "Bearer", "revoked")
        vm.refresh()
        await { vm.state.value.errorMessage != null }
        assertEquals(context.getString(R.string.webdav_authentication_failed), vm.state.value.errorMessage)
    }

    @Test
    fun downloadStoresTheFileAndOpenStartsAViewer() {
        val welcome = item("welcome.txt")
        vm.download(welcome)
        // networkAvailable is called on every pass, because the worker's network callback may only
        // be registered after the download was queued.
        await { networkAvailable(); vm.state.value.localFiles[welcome.path] == true }
        val stored = runBlocking { vm.storage.get(welcome.path) }!!
        assertTrue(stored.file.readText().startsWith("These are your files."))

        vm.openFile(welcome)
        // await returns the intent once one has been started.
        val started = await { shadowOf(context as Application).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("text/plain", started.type)
        // The file is handed out as a content URI, not a file path.
        assertEquals("content", started.data!!.scheme)
    }

    @Test
    fun downloadOfAFileGoneFromTheServerStoresNothing() {
        val welcome = item("welcome.txt")
        // Deleted through the client, so the view model still lists the file and tries to download
        // it.
        runBlocking { client.deleteFile(welcome.path) }
        var finished: Boolean? = null
        // The callback reports whether the download finished; here it must report false.
        vm.download(welcome) { finished = it }
        await { networkAvailable(); finished != null }
        assertEquals(false, finished)
        assertEquals(null, runBlocking { vm.storage.get(welcome.path) })
    }

    @Test
    fun shareSendsTheDownloadedFiles() {
        val welcome = item("welcome.txt")
        // A direct download puts the file into the view model's storage, which sharing needs.
        runBlocking { client.downloadFile(welcome.path) }
        vm.shareFiles(listOf(welcome))
        val chooser = await { shadowOf(context as Application).nextStartedActivity }
        // The started intent is a chooser; the actual send intent is inside it as EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.size)
    }

    @Test
    fun searchFindsFilesInSubfoldersOnTheServer() {
        put("Documents/plan.txt", "plan")
        // A prefix of the name is enough to find the file in a subfolder on the server.
        vm.updateSearch("pla")
        await { vm.state.value.searchResults.any { it.path == "${home}Documents/plan.txt" } }
        // The server search has finished once the result is in.
        assertFalse(vm.state.value.isSearchingServer)
    }

    @Test
    fun sortOrdersFilesAfterFoldersBySizeAndName() {
        // 500 bytes; the size sort below puts it before welcome.txt.
        put("big.bin", "x".repeat(500))
        vm.refresh()
        await { names().size == 3 }
        vm.setSortType(FileSortType.SIZE_LARGE)
        // Sorting takes effect at once, with no wait; folders stay ahead of files in both orders.
        assertEquals(listOf("Documents", "big.bin", "welcome.txt"), names())
        vm.setSortType(FileSortType.NAME_DESC)
        assertEquals(listOf("Documents", "welcome.txt", "big.bin"), names())
    }

    @Test
    fun createFolderMakesItOnTheServer() {
        // The trailing space is dropped: the folder appears as "Reports".
        vm.createFolder("Reports ")
        await { names().contains("Reports") }
        assertTrue(item("Reports").isDirectory)
        assertFalse(vm.state.value.showCreateFolderDialog)
    }

    @Test
    fun renameMovesTheFileAndNeverOverwrites() {
        vm.renameFile(item("welcome.txt"), "hello.txt")
        await { names() == listOf("Documents", "hello.txt") }
        put("other.txt", "other")
        vm.refresh()
        await { names().contains("other.txt") }
        vm.renameFile(item("other.txt"), "hello.txt")
        await { vm.state.value.errorMessage != null }
        // Renaming onto an existing name gets 412 from the server, which the message shows through
        // webdav_unexpected_http, for example 412 formatted into that string.
        assertEquals(context.getString(R.string.webdav_unexpected_http, 412), vm.state.value.errorMessage)
        // Both files are kept: after Documents, hello.txt still comes before other.txt.
        assertEquals("hello.txt" to "other.txt", names().let { it[1] to it[2] })
    }

    @Test
    fun moveTakesFilesAndWholeFoldersIntoTheChosenFolder() {
        // A path ending in "/" with null text creates a folder.
        put("Old/", null)
        put("Old/a.txt", "a")
        vm.refresh()
        await { names().contains("Old") }
        var finished = 0
        // Two moves run one after the other without waiting; finished counts the callbacks, and
        // the wait needs both.
        vm.moveFile(item("welcome.txt"), item("Documents")) { finished++ }
        vm.moveFile(item("Old"), item("Documents")) { finished++ }
        await { finished == 2 }
        assertEquals(listOf("Documents"), names())
        val moved = runBlocking { client.listFiles("${home}Documents/") }.map { it.path }
        // On failure the message lists the paths found in Documents.
        assertTrue(moved.toString(), moved.containsAll(listOf("${home}Documents/welcome.txt", "${home}Documents/Old/")))
        // The folder came with its contents: a.txt is listed inside the moved folder.
        assertEquals("a.txt", runBlocking { client.listFiles("${home}Documents/Old/") }.last().name)
    }

    @Test
    fun moveKeepsTheSourceFolderWhenAnEntryIsSkipped() {
        put("Old/", null)
        put("Old/a.txt", "a")
        put("Old/b.txt", "b")
        vm.refresh()
        await { names().contains("Old") }
        // Another device puts a.txt into the destination folder as soon as the move has made it.
        client.httpClient.plugin(HttpSend).intercept { request ->
            execute(request).also {
                if (request.method.value == "MKCOL") client.uploadFile("${home}Documents/Old/a.txt", localFile("put.tmp", "theirs"), "text/plain", checkExists = false)
            }
        }
        var finished = false
        vm.moveFile(item("Old"), item("Documents")) { finished = true }
        await { finished }
        // a.txt stays in the source because the destination already has one, so the source folder
        // is kept; b.txt still moved.
        assertTrue(runBlocking { client.checkFileExists("${home}Old/a.txt") })
        assertTrue(runBlocking { client.checkFileExists("${home}Documents/Old/b.txt") })
    }

    @Test
    fun deleteRemovesTheFileFromTheServer() {
        vm.delete(item("welcome.txt"))
        await { names() == listOf("Documents") }
        assertFalse(runBlocking { client.checkFileExists("${home}welcome.txt") })
    }

    @Test
    fun uploadRunsInTheWorkerAndReportsCompletion() {
        vm.uploadFile(localFile("notes.txt", "my notes"), "text/plain")
        val upload = runUpload()
        assertEquals(UploadStatus.COMPLETED, upload.status)
        // Progress reaches exactly 1.0, with no tolerance.
        assertEquals(1.0, upload.progress, 0.0)
        assertEquals("anna@mail.example", upload.accountName)
        assertTrue(runBlocking { client.checkFileExists("${home}notes.txt") })
        // The open folder's listing shows the uploaded file by itself, as it does one picked on the device.
        await { names().contains("notes.txt") }
        // The file is given as a FileProvider URI under the cache directory, which is why the
        // provider's root cache is cleared in setUp.
        vm.uploadFileFromUri(FileProvider.getUriForFile(context, "lv.inbox.mailapp.fileprovider", File(context.cacheDir, "plan.txt").apply { writeText("plan") }), "text/plain")
        // The second upload needs the network reported again before its worker runs.
        await { networkAvailable(); names().contains("plan.txt") }
    }

    @Test
    fun uploadCanBeCancelledBeforeItRuns() {
        vm.uploadFile(localFile("notes.txt", "my notes"), "text/plain")
        // A workId means the upload has been queued with WorkManager.
        await { vm.state.value.uploadStates.firstOrNull()?.workId != null }
        val upload = vm.state.value.uploadStates.single()
        // Cancelled before any network is reported, so the work's constraints were never met.
        vm.cancelUpload(upload.id)
        // The network is reported after the cancel; a cancelled job must not run then.
        networkAvailable()
        assertTrue(vm.state.value.uploadStates.isEmpty())
        // The work must not have succeeded, and the file must not exist on the server.
        assertTrue(WorkManager.getInstance(context).getWorkInfoById(upload.workId!!).get()?.state != WorkInfo.State.SUCCEEDED)
        assertFalse(runBlocking { client.checkFileExists("${home}notes.txt") })
    }

    @Test
    fun aFailedUploadIsRetriedAndAnExistingNameReplacedOnRequest() {
        // The revoked token makes the first attempt fail.
        AccountManagerSingleton.setAuthToken(AccountManagerSingleton.getActiveAccount()!!, "Bearer", "revoked")
        vm.uploadFile(localFile("notes.txt", "my notes"), "text/plain")
        val failed = runUpload()
        assertEquals(UploadStatus.FAILED, failed.status)
        // A fresh token from a new login, so the retry can succeed.
        AccountManagerSingleton.setAuthToken(AccountManagerSingleton.getActiveAccount()!!, "Bearer", login())
        vm.retryUpload(failed)
        assertEquals(UploadStatus.COMPLETED, runUpload().status)

        // Clears the finished uploads so single() below sees only the new one.
        vm.clearCompletedUploads()
        vm.uploadFile(localFile("welcome.txt", "replaced"), "text/plain")
        await { vm.state.value.uploadStates.isNotEmpty() }
        val exists = vm.state.value.uploadStates.single()
        // A local file with the same name as a file on the server is held back with this error and
        // not uploaded.
        assertEquals("FILE_ALREADY_EXISTS", exists.errorMessage)
        vm.overwriteFile(exists)
        assertEquals(UploadStatus.COMPLETED, runUpload().status)
        // Downloading again puts the server's current content into storage, where it can be read.
        runBlocking { client.downloadFile("${home}welcome.txt") }
        assertEquals("replaced", runBlocking { vm.storage.get("${home}welcome.txt") }!!.file.readText())
    }

    @Test
    fun uploadsStillQueuedAreRestoredAfterARestart() {
        vm.uploadFile(localFile("notes.txt", "my notes"), "text/plain")
        await { vm.state.value.uploadStates.firstOrNull()?.workId != null }
        val workId = vm.state.value.uploadStates.single().workId

        // A second view model over the same client, storage and WorkManager stands in for the app
        // after a restart; the queued work is still there.
        val restarted = WebDavViewModel(context, client, WebDavModule.provideThumbResolver(auth), vm.storage)
        restarted.restoreActiveUploads()
        await { restarted.state.value.uploadStates.isNotEmpty() }
        val restored = restarted.state.value.uploadStates.single()
        assertEquals(workId, restored.workId)
        assertEquals("notes.txt", restored.fileName)
        // The restored state carries the original work id, file name and account.
        assertEquals("anna@mail.example", restored.accountName)
    }

    /** Lets the queued upload's constraints be met and waits until it has finished. */
    private fun runUpload(): lv.inbox.v2.webdav.data.FileUploadState {
        // Waits until the newest upload has a work id, then follows that id even if more uploads
        // are added.
        await { vm.state.value.uploadStates.lastOrNull()?.workId != null }
        val id: UUID = vm.state.value.uploadStates.last().workId!!
        // Keeps reporting a network on each pass until the upload is COMPLETED or FAILED, then
        // returns its state.
        return await {
            networkAvailable()
            vm.state.value.uploadStates.lastOrNull { it.workId == id }
                ?.takeIf { it.status == UploadStatus.COMPLETED || it.status == UploadStatus.FAILED }
        }
    }

    /** Tells the network callbacks that WorkManager registered for its constraints that a network is up. */
    private fun networkAvailable() {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        // The capabilities include internet, not restricted, trusted, not VPN and validated, on
        // Wi-Fi, for WorkManager's network constraint checks.
        val caps = ShadowNetworkCapabilities.newInstance()
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
            NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
            NetworkCapabilities.NET_CAPABILITY_VALIDATED,
        ).forEach { shadowOf(caps).addCapability(it) }
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Every registered callback is told that the active network has these capabilities;
        // activeNetwork must not be null here.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
    }

    private fun names() = vm.state.value.items.map { it.name }

    /**
     * Throws if no listed item has the name, so callers must wait until the listing holds it.
     */
    private fun item(name: String): WebDavItem = vm.state.value.items.first { it.name == name }

    /**
     * Files with the same name overwrite each other, as put's put.tmp does on each call.
     */
    private fun localFile(name: String, text: String) = File(context.filesDir, name).apply { writeText(text) }

    /** A folder (name ending in "/") or a file put on the server beside the app. */
    private fun put(path: String, text: String?) = runBlocking {
        // With text, the upload skips the exists check, so an existing file on the server is
        // replaced.
        if (text == null) client.createFolder(home + path) else client.uploadFile(home + path, localFile("put.tmp", text), "text/plain", checkExists = false)
    }

    private fun login(): String {
        // java.net.http follows no redirects by default, so the authorize response's Location
        // header can be read directly.
        val http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
        fun form(url: String, body: String) = http.send(
            HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()
        )
        // Posting the credentials to the authorize endpoint returns a redirect whose Location
        // carries the authorization code.
        val location = form(server.url("login.mailservice.example") + "oauth2/authorize", "username=anna&password=anna123")
            .headers().firstValue("Location").get()
        // Everything after "code=" in the Location is sent as the code in the token exchange.
        val tokens = form(server.url("login.mailservice.example") + "oauth2/token",
            "grant_type=authorization_code&code=" + location.substringAfter("code="))
        // The access token is taken from the JSON body with a regex; if none matches, the !! fails
        // the test.
        return Regex("\"access_token\":\"([^\"]+)\"").find(tokens.body())!!.groupValues[1]
    }

    /** Runs the main looper, its clock going on as the wait's, until [value] gives a non-null, non-false result. */
    private fun <T> await(value: () -> T?): T {
        // A 15-second wall-clock limit, counted independently of the looper's own clock.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            val v = value()
            // false counts as not ready, so both a Boolean condition and a nullable result can be
            // awaited the same way.
            if (v != null && v != false) return v
            // On timeout, check throws with the view model's state in the message.
            check(System.currentTimeMillis() < end) { "timed out; state: ${vm.state.value}" }
            // The sleep gives the network, server and worker threads time to make progress between
            // looper runs.
            Thread.sleep(10)
        }
    }
}
