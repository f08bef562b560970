/*
 * Wires FolderViewModel to its interactor and repository, a Room folder DAO, an outbox DAO and a
 * FolderService, all over a fresh local server and one signed-in account. Each test starts a
 * folder action on the view model, then polls folderListState until the expected folder or count
 * appears. Some tests also check the DAO, the outbox rows or the server through the service
 * directly. The outbox DAO is shared by the repository and the view model, so rows inserted in a
 * test are counted in the folder list.
 */
package lv.inbox.v2.folderlist

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.v2.folderlist.data.FolderInteractor
import lv.inbox.v2.folderlist.data.FolderUiBridge
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.folderlist.di.FolderInteractorModule
import lv.inbox.v2.folderlist.di.FolderServerModule
import lv.inbox.v2.folderlist.datasource.server.FolderService
import lv.inbox.v2.folderlist.model.AccountWithRecent
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.giveTheDeviceAnId
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.navigationdrawer.FolderListEvents
import lv.inbox.v2.outbox.data.OutboxDao
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** The folder list jobs through FolderViewModel, its interactor, repository, DAO and service, against the stand-in mail API. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FolderViewModelTest {
    /**
     * The context is read once per test instance and is used for the databases and for the device
     * id in blacklist().
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: StubServer
    private lateinit var folderDao: FolderDao
    private lateinit var outboxDao: OutboxDao
    /**
     * Held as a field so that tests can ask the server directly, for folder info and for the push
     * blacklist.
     */
    private lateinit var service: FolderService
    private lateinit var interactor: FolderInteractor
    private lateinit var vm: FolderViewModel

    @Before
    fun setUp() {
        server = StubServer(0, null)
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        // A device has an ANDROID_ID; the push blacklist is kept per device.
        giveTheDeviceAnId(context)
        val ams = AccountManagerSingleton
        ams.init(context)
        ams.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123"))
        // Only the outbox DAO of this in-memory database is used. It is given to both the
        // repository and the view model.
        outboxDao = Room.inMemoryDatabaseBuilder(context, EnvelopeDatabase::class.java).build().outbox()
        folderDao = Room.inMemoryDatabaseBuilder(context, FolderDatabase::class.java).build().folderDao()
        val authBus = AuthBus()
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), authBus)
        // The service gets the token refresher twice, directly and inside the NetworkModule
        // client, so both of its client paths can renew a token.
        val service = FolderServerModule.provideFolderService(
            ams, NetworkModule().provideHttpclient(ams, authBus, refresher), KtorClientFactory(ams), refresher)
        this.service = service
        val repository = FolderInteractorModule.provideFolderRepository(folderDao, service, outboxDao)
        interactor = FolderInteractorModule.provideFolderInteractor(repository, ams)
        // A new FolderUiBridge per test, so no state carries over between view models.
        vm = FolderViewModel(interactor, ams, FolderUiBridge(), outboxDao)
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    @Test
    fun listsTheFoldersWithTheirCountsAndTheOutboxAfterSocial() {
        vm.onTriggerFolderEvents(FolderListEvents.loadFolders)
        // The outbox entry is what the test waits for, and the INBOX and spam counts are read from
        // the same state once it appears.
        awaitFolder("INBOX/outbox")
        val inbox = folder("INBOX")!!
        // Both counts are compared as one pair, so a failure shows unread and recent together: two
        // unread and one new.
        assertEquals(2L to 1L, inbox.unread to inbox.recent)
        assertEquals(1L, folder("INBOX/spam")!!.total)
        val names = vm.folderListState.value.folderList.map { it.fullname }
        // The outbox sits directly after INBOX/social, one index later.
        assertEquals(names.indexOf("INBOX/social") + 1, names.indexOf("INBOX/outbox"))
    }

    @Test
    fun recentsAreSummedPerAccount() {
        vm.loadFolders("anna@mail.example")
        // The recents list has a single entry for the single account. Its sum is 1 here, matching
        // INBOX's one new message seen in the test above.
        await { vm.folderListState.value.foldersRecents == listOf(AccountWithRecent("anna@mail.example", 1)) }
    }

    @Test
    fun createsAFolderUnderInbox() {
        // A plain name is created under INBOX, so its fullname becomes INBOX/Work 2, space
        // included.
        vm.createFolder("Work 2")
        awaitFolder("INBOX/Work 2")
    }

    @Test
    fun renamesAFolder() {
        vm.createFolder("Work")
        awaitFolder("INBOX/Work")
        // The rename takes the old fullname and a new short name, so the folder stays under INBOX.
        vm.renameFolder("INBOX/Work", "Job")
        awaitFolder("INBOX/Job")
        assertNull(folder("INBOX/Work"))
    }

    @Test
    fun deletesAFolder() {
        vm.createFolder("Old")
        awaitFolder("INBOX/Old")
        vm.deleteFolder("INBOX/Old")
        // Requiring a non-empty list keeps an empty list during a reload from passing as a
        // deletion.
        await { vm.folderListState.value.folderList.isNotEmpty() && folder("INBOX/Old") == null }
    }

    @Test
    fun purgesAFolder() {
        vm.loadFolders("anna@mail.example")
        awaitFolder("INBOX/spam")
        // The spam folder had one message, so a total of 0 shows the purge reached the server and
        // the list was read again.
        vm.clearDatabase("INBOX/spam")
        await { folder("INBOX/spam")?.total == 0L }
    }

    @Test
    fun theOutboxCountsItsQueuedMailAndIsEmptiedLocally() {
        // One queued mail of Anna's and one of the other account's.
        runBlocking {
            listOf("anna@mail.example", "berzs@mail.example").forEach {
                // The two rows differ only in account and fromEmail.
                outboxDao.insert(OutboxModel(account = it, action = 1, flag = null, payload = "{}",
                    envSubject = "Hi", envTo = "janis@mail.example", datetime = 0, triesCount = 0, status = 0, lastError = null,
                    sendOn = 0, folder = null, msgUid = 0, attachmentDataNetwork = null, fromEmail = it,
                    sendErrorCode = null, sendErrorMessage = null))
            }
        }
        vm.loadFolders("anna@mail.example")
        // The outbox's recent count is 1, not 2, so only the loaded account's queued rows are
        // counted.
        await { folder("INBOX/outbox")?.recent == 1L }
        vm.purgeFolder("INBOX/outbox")
        await { folder("INBOX/outbox")?.recent == 0L }
        // Purging the outbox removes only this account's row. The other account's row stays in the
        // DAO.
        assertEquals(listOf("berzs@mail.example"), runBlocking { outboxDao.getAllOutboxModels() }.map { it.account })
    }

    @Test
    fun turnsPushOffAndOnForOneFolder() {
        vm.loadFolders("anna@mail.example")
        awaitFolder("INBOX/social")
        vm.unregisterFolderPushNotifications(folder("INBOX/social")!!)
        // No wait is needed before this assertion, because the flag changes in the UI state right
        // away. The server blacklist below is updated later.
        assertFalse(folder("INBOX/social")!!.pushEnabled)
        await { "INBOX/social" in blacklist() }
        vm.onTriggerFolderEvents(FolderListEvents.resetAndRefresh)
        // After a full reload the folder stays off, so the flag is rebuilt from the server's
        // blacklist and not only kept in memory.
        await { folder("INBOX/social")?.pushEnabled == false }
        // Push for INBOX is unaffected, so the change applies to one folder only.
        assertTrue(folder("INBOX")!!.pushEnabled)
        vm.registerFolderForPushNotifications(folder("INBOX/social")!!)
        await { "INBOX/social" !in blacklist() }
        vm.onTriggerFolderEvents(FolderListEvents.resetAndRefresh)
        await { folder("INBOX/social")?.pushEnabled == true }
    }

    @Test
    fun clearsTheNewMessagesOfAFolder() {
        vm.loadFolders("anna@mail.example")
        awaitFolder("INBOX")
        vm.clearRecentForFolder("INBOX")
        // The UI state is updated at once, while the DAO and the server follow, which is why the
        // next two checks wait or call the server.
        assertEquals(0L, folder("INBOX")!!.recent)
        await { runBlocking { folderDao.getFolderList("anna@mail.example") }.first { it.fullname == "INBOX" }.recent == 0L }
        val onServer = runBlocking { service.folderInfo("anna@mail.example", "INBOX") }
        // Clearing new messages sets recent to 0 on the server and leaves the two unread messages
        // as they were.
        assertEquals(0L to 2L, onServer.recent to onServer.unread)
    }

    @Test
    fun resyncsTheFoldersOfEveryAccount() {
        // The second account is added after setUp, so only a refresh across all accounts picks it
        // up.
        AccountManagerSingleton.createAccount("berzs@mail.example", logInAtStub(server, "berzs", "berzs123"))
        vm.refreshFoldersForAllAccounts()
        await { vm.folderListState.value.foldersRecents.map { it.account }.toSet() == setOf("anna@mail.example", "berzs@mail.example") }
        // The second account's folders are all written to the DAO, eight of them from this server.
        assertEquals(8, runBlocking { folderDao.getFolderList("berzs@mail.example") }.size)
    }

    @Test
    fun theInteractorHandsOnRefusalsAndFailuresAsStates() = runBlocking {
        // Renaming spam is refused by the server. The flow first emits a loading state and ends
        // with data whose status is 403, not with an exception.
        val refused = interactor.renameFolder("INBOX/spam", "Junk").toList()
        assertEquals(true, refused.first().isLoading)
        assertEquals(403, refused.last().data!!.status.value)
        // Later requests go to an unreachable port, so execute ends in a state with no data and a
        // non-empty message.
        System.setProperty("inbox.server", "http://127.0.0.1:1")
        val failed = interactor.execute("anna@mail.example").toList().last()
        assertNull(failed.data)
        assertTrue(failed.message!!.isNotEmpty())
    }

    /**
     * Every wait polls folderListState, so only conditions visible in that state or read alongside
     * it can be awaited here.
     */
    private fun await(condition: () -> Boolean) = awaitOnMain({ vm.folderListState.value }, condition)

    /**
     * The keys of the server's folders map for this device's id make up the set of folders with
     * push turned off.
     */
    private fun blacklist() = runBlocking { service.getFolderNotificationStatus(AndroidUtils.getId(context)) }.folders.keys

    /**
     * Reads the current UI state only, and returns null while the folder is absent or before the
     * list has loaded.
     */
    private fun folder(fullname: String) = vm.folderListState.value.folderList.firstOrNull { it.fullname == fullname }

    private fun awaitFolder(fullname: String) = await { folder(fullname) != null }
}
