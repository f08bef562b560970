/*
 * Tests the welcome steps of WelcomeScreenViewModel with real repositories against a StubServer on
 * a free port, composing single screen layouts rather than the whole app. `setUp` points the app
 * at the server through the `inbox.server` property, gives the device an id, logs in, and hands
 * the account to the view model; `tearDown` closes the server and clears the property. The contact
 * test switches contact sync on, feeds the view model an import account, selects it and checks
 * that the close callback ran. The folder test builds the folder stack by hand, loads the folders
 * into the view model, unticks one folder and checks that only that folder is listed on the
 * server.
 */
package lv.inbox.v2.welcome

import android.accounts.Account
import android.app.Application
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.folderlist.data.FolderUiBridge
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.folderlist.di.FolderInteractorModule
import lv.inbox.v2.folderlist.di.FolderServerModule
import lv.inbox.v2.giveTheDeviceAnId
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.navigation.graph.ContactSelectHandler
import lv.inbox.v2.navigation.graph.OnFolderSelected
import lv.inbox.v2.navigation.graph.syncFolderNotifications
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import lv.inbox.v2.welcome.data.ContactProviderData
import lv.inbox.v2.welcome.data.FolderSelectionData
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import lv.inbox.v2.welcome.ui.ContactImportScreenLayout
import lv.inbox.v2.welcome.ui.NotificationsScreenLayout
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** The welcome steps after the first login: the contact import choice and the push folder choice, saved on the stand-in mail API. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelcomeFlowTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * `createComposeRule` hosts content in a ComponentActivity, which must be registered with the
     * package manager first; see the rule chain below.
     */
    private val compose = createComposeRule()
    /**
     * Port 0 picks a free port; `null` gives the server no state directory.
     */
    private val server = StubServer(0, null)
    /**
     * The calendar facade factory throws if it is ever called, so any calendar work in these tests
     * fails loudly instead of passing silently.
     */
    private val vm = WelcomeScreenViewModel(CaldavFacadeInterface.Factory { _, _ -> error("no calendar step here") })
    private lateinit var anna: Account

    /**
     * The outer rule registers ComponentActivity before the compose rule starts it; in the reverse
     * order, the launch could not resolve the activity.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }).around(compose)

    @Before
    fun setUp() {
        // Set before the login and before any service is built, so every client talks to this
        // server.
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        giveTheDeviceAnId(context)
        AccountManagerSingleton.init(context)
        anna = AccountManagerSingleton.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123"))
        // The view model must hold the account before any step runs, because each step acts on it.
        vm.setAccount(anna)
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    @Test
    fun contactSyncIsSwitchedOnAndTheChosenAccountIsKeptForTheImport() {
        // An account of another type, offered as a source for the contact import.
        val berzs = Account("berzs@mail.example", "com.google")
        vm.contactSync()
        vm.setContactProviderData(ContactProviderData(listOf(berzs)))
        // Waits until both the sync flag and the provider list are set, since neither has to be
        // set by the time the calls above return.
        awaitOnMain({ vm.contactProviderData.value.accountList }) {
            ContentResolver.getSyncAutomatically(anna, ContactsContract.AUTHORITY) && vm.contactProviderData.value.accountList.isNotEmpty()
        }
        // Flipped by the layout's finish callback.
        var closed = false
        compose.setContent {
            JetPackComposeTheme("light") {
                ContactImportScreenLayout(null, vm, false, ContactSelectHandler(rememberCoroutineScope(), vm)) { closed = true }
            }
        }
        compose.onNodeWithText("berzs@mail.example").performClick()
        // Set equality, so exactly this one account must be selected.
        awaitOnMain({ vm.selectedContactsList.value }) { vm.selectedContactsList.value == setOf(berzs) }
        compose.onNodeWithTag("welcome_contact_import_next").performClick()
        // Checked right after the click, so the Next button must call the finish callback.
        assertTrue(closed)
    }

    @Test
    fun theUntickedFolderGetsNoPushOnTheServer() {
        // Builds by hand the chain the app's DI modules provide: one token refresher shared by the
        // HTTP client and the folder service, then repository, interactor and view model.
        val ams = AccountManagerSingleton
        val authBus = AuthBus()
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), authBus)
        val service = FolderServerModule.provideFolderService(ams, NetworkModule().provideHttpclient(ams, authBus, refresher), KtorClientFactory(ams), refresher)
        // Both databases are in memory, so nothing carries over between tests.
        val outbox = Room.inMemoryDatabaseBuilder(context, EnvelopeDatabase::class.java).build().outbox()
        val folderDao = Room.inMemoryDatabaseBuilder(context, FolderDatabase::class.java).build().folderDao()
        val interactor = FolderInteractorModule.provideFolderInteractor(FolderInteractorModule.provideFolderRepository(folderDao, service, outbox), ams)
        val folders = FolderViewModel(interactor, ams, FolderUiBridge(), outbox)
        folders.loadFolders("anna@mail.example")
        // Waits until the server's folder list, including `INBOX/social`, has reached the view
        // model's state.
        awaitOnMain({ folders.folderListState.value }) { folders.folderListState.value.folderList.any { it.fullname == "INBOX/social" } }
        // Folders in the view model's exclude list are never offered for push.
        vm.setFolderData(FolderSelectionData(folders.folderListState.value.folderList.filter { it.fullname !in vm.excludeFolderList }))
        // Waits for the view model to publish the folders, then takes the social folder from its
        // copy, so that later set lookups compare against the same objects.
        val social = vm.folderSelectionData.let { awaitOnMain({ it.value }) { it.value.folderList.isNotEmpty() }; it.value.folderList.first { f -> f.fullname == "INBOX/social" } }
        // Offered folders start out selected, so the social folder is waited for as ticked before
        // the click unticks it.
        awaitOnMain({ vm.selectedFolderList.value }) { social in vm.selectedFolderList.value }
        compose.setContent {
            val scope = rememberCoroutineScope()
            JetPackComposeTheme("light") {
                NotificationsScreenLayout(NavHostController(context), vm.folderSelectionData.collectAsState().value.folderList,
                    vm.selectedFolderList.collectAsState().value, OnFolderSelected(scope, vm)) {
                    // The Done callback sends the selection to the server through the folder view
                    // model.
                    scope.launch { syncFolderNotifications(vm, folders) }
                }
            }
        }
        compose.onNodeWithText(social.name).performClick()
        // The click must remove the folder from the view model's selection.
        awaitOnMain({ vm.selectedFolderList.value }) { social !in vm.selectedFolderList.value }
        compose.onNodeWithTag("welcome_notifications_done").performClick()
        // The unticked folder must be on the server's no-push list, and the still-ticked INBOX
        // must not be.
        awaitOnMain({ blacklist(service) }) { "INBOX/social" in blacklist(service) && "INBOX" !in blacklist(service) }
    }

    /**
     * Fetches the notification status for this device's id; `runBlocking` makes each poll a
     * blocking request, and the map's keys are the folder names.
     */
    private fun blacklist(service: lv.inbox.v2.folderlist.datasource.server.FolderService) =
        runBlocking { service.getFolderNotificationStatus(AndroidUtils.getId(context)) }.folders.keys
}
