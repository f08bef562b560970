/*
 * Drives the account bottom sheet under Robolectric against a StubServer whose state lives in a
 * temporary directory. signIn starts the server, points the inbox.server system property at its
 * port and creates the account through AccountManagerSingleton; when given a quota, it rewrites
 * that account's entry in state.json and restarts the server so the new value is read. The view
 * models are then assembled by hand from the app's DI modules, and the quota is loaded before the
 * sheet is composed. tearDown closes whichever server is current and clears the property. The
 * avatar test reads the user data back over plain HTTP until the server reports an avatarUrl.
 */
package lv.inbox.v2.account

import android.app.Application
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.folderlist.data.FolderUiBridge
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.folderlist.di.FolderInteractorModule
import lv.inbox.v2.folderlist.di.FolderServerModule
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import lv.inbox.v2.prefs.PrefsViewModel
import lv.inbox.v2.prefs.di.PrefsInteractorModule
import lv.inbox.v2.userdata.data.UserDataViewModel
import lv.inbox.v2.userdata.di.UserDataModule
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** The profile sheet as Anna: storage quota with the over-quota offer, and a new avatar uploaded to the stand-in login server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileSheetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val compose = createComposeRule()
    /**
     * Both servers that signIn can start use this directory, so what the first one wrote,
     * including state.json, is still there for the second.
     */
    private val data: File = Files.createTempDirectory("stub").toFile()
    /**
     * Assigned only in signIn, and tearDown closes it, so every test must call signIn first;
     * otherwise reading the lateinit property throws UninitializedPropertyAccessException.
     */
    private lateinit var server: StubServer

    // The app's manifest is not merged with the test library's, which declares the host activity.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // RuleChain runs this before() ahead of the compose rule, so the host activity is
        // registered before that rule launches it.
        override fun before() {
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    /**
     * Passes 0 as the port and reads the real one back through port() to build the base URL. The
     * account is created with the session that logInAtStub returns, so it is signed in before any
     * view model is built.
     */
    private fun signIn(quota: Long? = null) {
        server = StubServer(0, data.toPath())
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        AccountManagerSingleton.init(app)
        AccountManagerSingleton.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123"))
        // The quota is changed on disk, so the running server is closed first. A new server is
        // then started on the same directory to pick up the change, and the property is set again
        // from that server's port.
        if (quota != null) {
            server.close()
            val state = JSONObject(File(data, "state.json").readText())
            state.getJSONObject("accounts").getJSONObject("anna@mail.example").put("quota", quota)
            File(data, "state.json").writeText(state.toString())
            server = StubServer(0, data.toPath())
            System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        }
    }

    @After
    fun tearDown() {
        // Only the server that signIn started last is closed here; when a quota was given, the
        // first server was already closed inside signIn.
        server.close()
        System.clearProperty("inbox.server")
    }

    /**
     * Builds the folder stack by hand, from in-memory Room databases for envelopes and folders and
     * a folder service whose HTTP client shares one TokenRefreshCoordinator with it. The quota
     * view model arrives already loaded, the user-data view model is built fresh, and all eight
     * callbacks do nothing.
     */
    private fun showSheet(quota: PrefsViewModel) {
        val ams = AccountManagerSingleton
        // Each AuthBus() written here is a separate new instance, one for the coordinator and one
        // for the HTTP client.
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), AuthBus())
        val outbox = Room.inMemoryDatabaseBuilder(app, EnvelopeDatabase::class.java).build().outbox()
        val folders = FolderInteractorModule.provideFolderRepository(
            Room.inMemoryDatabaseBuilder(app, FolderDatabase::class.java).build().folderDao(),
            FolderServerModule.provideFolderService(ams, NetworkModule().provideHttpclient(ams, AuthBus(), refresher), KtorClientFactory(ams), refresher),
            outbox)
        compose.setContent {
            AccountBottomNavigationSheetLayout(
                userDataViewModel(), quota, "light",
                FolderViewModel(FolderInteractorModule.provideFolderInteractor(folders, ams), ams, FolderUiBridge(), outbox),
                EnvelopeListState(), {}, {}, {}, {}, {}, {}, {}, {},
            )
        }
    }

    /**
     * Each call builds a new view model with its own client factory and refresher. The avatar test
     * therefore keeps a single instance, so the flow it watches belongs to the same object that
     * does the upload.
     */
    private fun userDataViewModel(): UserDataViewModel {
        val ams = AccountManagerSingleton
        val clients = KtorClientFactory(ams)
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), AuthBus())
        val repository = UserDataModule.provideUserDataRepository(UserDataModule.provideUserDataService(clients.buildDefault(), ams, clients))
        return UserDataViewModel(UserDataModule.provideUserDataInteractor(ams, repository, refresher), ams)
    }

    private fun prefsViewModel(): PrefsViewModel {
        val ams = AccountManagerSingleton
        val prefs = PrefsInteractorModule.providePrefsInteractorsModule(
            PrefsInteractorModule.providePrefsRepository(PrefsInteractorModule.providePrefsService(ams, KtorClientFactory(ams))))
        // loadQuota is only started here. Callers wait until quotaState is non-null before
        // composing, so the sheet draws a loaded quota from its first frame.
        return PrefsViewModel(prefs, ams).apply { loadQuota() }
    }

    @Test
    fun theSheetShowsTheStorageUsed() {
        signIn()
        val quota = prefsViewModel()
        awaitOnMain({ quota.quotaState.value }) { quota.quotaState.value != null }
        showSheet(quota)
        // With the quota the stub gives the account, the used share reads 0%, and the full-mailbox
        // offer stays hidden.
        compose.onNodeWithTag("profile_quota").assertTextContains("(0%)", substring = true)
        compose.onNodeWithTag("profile_quota_full").assertDoesNotExist()
    }

    @Test
    fun aNearlyFullMailboxIsOfferedMoreSpace() {
        // A quota of 1000 is small enough that the account's usage reads as 100%, which must bring
        // up the over-quota offer.
        signIn(quota = 1000)
        val quota = prefsViewModel()
        awaitOnMain({ quota.quotaState.value }) { quota.quotaState.value != null }
        showSheet(quota)
        compose.onNodeWithTag("profile_quota").assertTextContains("(100%)", substring = true)
        compose.onNodeWithTag("profile_quota_full").assertExists()
    }

    @Test
    fun aNewAvatarIsUploadedAndShownAtOnce() {
        signIn()
        val vm = userDataViewModel()
        // signIn made this the active account; the !! fails the test if there is none.
        val account = AccountManagerSingleton.getActiveAccountOrNull()!!
        // The flow is taken before the upload, so its first value can already reflect the new
        // picture.
        val avatar = vm.getAvatarUrlFlow(account, app)
        val photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        vm.uploadAvatar(app, bitmap = photo, isCamera = false, account = account)
        assertTrue(runBlocking { avatar.first() }!!.startsWith("file://"))
        // A fresh login gives a token for querying the server directly, outside the app's own
        // clients.
        val token = logInAtStub(server, "anna", "anna123").accessToken
        // Reads avatarUrl from the user-data endpoint under the login host. Each call opens a new
        // connection, so every poll sees the server's latest state.
        fun avatarUrl() = JSONObject((URL(server.url("login.mailservice.example") + "api/pub/user/data").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Authorization", "Bearer $token") }.inputStream.bufferedReader().readText()).getString("avatarUrl")
        // The upload finishes in the background; the test passes once the server reports a
        // non-empty avatarUrl.
        awaitOnMain(::avatarUrl) { avatarUrl().isNotEmpty() }
    }
}
