/*
 * Builds a real SettingsViewModel over in-memory Room databases, the preferences DataStore and the
 * app's network services. It checks that settings written through one instance are read by a
 * second, and that clearing the cache empties both the cache directory and the local outbox.
 * newViewModel wires the whole dependency graph each time it is called. The envelopes database is
 * a field, so both view models in a test and the test body share it, while the other databases are
 * new on every call. The store is cleared before each test, so a value the second view model reads
 * can only come from the first.
 */
package lv.inbox.v2.settings

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.folderlist.data.FolderUiBridge
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.folderlist.di.FolderInteractorModule
import lv.inbox.v2.folderlist.di.FolderServerModule
import lv.inbox.v2.labels.data.local.UserLabelDatabase
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.DatabaseCleanupManager
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.messagelist.banner.BannerInteractor
import lv.inbox.v2.messagelist.banner.BannerRepository
import lv.inbox.v2.messagelist.banner.BannerServiceImpl
import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopeRepository
import lv.inbox.v2.messagelist.datasource.server.EnvelopeServiceImpl
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.promotion.PromotionListRepository
import lv.inbox.v2.push.NotificationHelper
import lv.inbox.v2.push.api.PushApiServiceImpl
import lv.inbox.v2.settings.ui.OtherSection18CacheClearAction
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The general settings as the settings screens save and read them, through SettingsViewModel and the settings store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Shared by the test body and by every view model the test builds, so the outbox row inserted
     * below is the one the cache action has to remove.
     */
    private val envelopes = Room.inMemoryDatabaseBuilder(context, EnvelopeDatabase::class.java).build()

    @Before
    fun clearStore() = runBlocking<Unit> { context.dataStore.edit { it.clear() } }

    private fun newViewModel(): SettingsViewModel {
        // AccountManagerSingleton is an object; init is called on every build with the same
        // context.
        val ams = AccountManagerSingleton.also { it.init(context) }
        val clients = KtorClientFactory(ams)
        // One helper DAO is passed to the envelope repository, the sync helper repository and the
        // cleanup manager, so they all work on the same table.
        val helperDao = Room.inMemoryDatabaseBuilder(context, EnvelopSyncHelperDatabase::class.java).build().envelopeSyncHelper()
        val folders = Room.inMemoryDatabaseBuilder(context, FolderDatabase::class.java).build().folderDao()
        // The same refresher goes to the envelope, folder and network services built below.
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), AuthBus())
        val envelopeService = EnvelopeServiceImpl(clients.buildDefault(), ams, clients, refresher)
        // Assembled only because SettingsViewModel takes a NotificationHelper; its dependencies
        // are built from the same account manager, clients and databases as the rest.
        val notifications = NotificationHelper(
            context, PushApiServiceImpl(clients.buildDefault(), ams), ams,
            EnvelopeInteractor(EnvelopeRepository(envelopes.envelopeListDao(), envelopes.outbox(), envelopeService,
                envelopes.msgUIDSet(), envelopes.folderState(), helperDao), ams, EnvelopeSyncHelperRepository(helperDao, envelopeService)),
            FolderInteractorModule.provideFolderRepository(folders,
                FolderServerModule.provideFolderService(ams, NetworkModule().provideHttpclient(ams, AuthBus(), refresher), clients, refresher),
                envelopes.outbox()),
            FolderUiBridge(), PromotionListRepository(envelopes.promotionList()),
            BannerInteractor(ams, BannerRepository(BannerServiceImpl(clients.buildDefault(), clients.buildDefault()), envelopes.promotionList())),
        )
        // Given the DAOs of the shared envelopes database, including the outbox, which is how
        // clearing the cache empties the outbox the test checks.
        val cleanup = DatabaseCleanupManager(envelopes.envelopeListDao(), folders,
            Room.inMemoryDatabaseBuilder(context, UserLabelDatabase::class.java).build().getLabelDao(), helperDao,
            envelopes.msgUIDSet(), envelopes.folderState(), envelopes.outbox(), envelopes.promotionList())
        // Each view model gets a new SettingsDataStoreImpl, but all of them read the one context
        // DataStore, which is what makes the second view model see the first one's saves.
        return SettingsViewModel(SettingsDataStoreImpl(context), notifications, ams, cleanup, context)
    }

    @Test
    fun generalSettingsAreSavedAndReadBackByTheNextScreen() {
        val vm = newViewModel()
        vm.setNewTheme("dark")
        vm.saveLanguage("lv")
        vm.saveMessageListLeadingStyle("classic")
        vm.saveMessageListCompactModeValue(true)
        vm.saveSendAttachment(0)
        // The saves are asynchronous; waiting for compact mode and sendAttachment on the same view
        // model makes sure the writes have landed before a second view model reads them.
        awaitOnMain({ vm.theme.value }) { vm.isMessageCompactMode.value && vm.sendAttachment.value == 0 }

        val next = newViewModel()
        // The new view model loads its values asynchronously too, so the test waits for the theme
        // and compact mode before reading the rest.
        awaitOnMain({ next.theme.value }) { next.theme.value == "dark" && next.isMessageCompactMode.value }
        assertEquals("lv", next.getLanguage.value)
        assertEquals("classic", next.messageListLeadingStyle.value)
        assertEquals(0, next.sendAttachment.value)
        // The theme is also kept where the next start reads it before the store is open.
        assertEquals("dark", SettingsDataStoreImpl(context).getThemeCached())
    }

    @Test
    fun quietHoursAndPushOffAreSaved() {
        val vm = newViewModel()
        vm.saveSilentMode(false)
        vm.saveStartTime("23:30")
        vm.saveEndTime("06:45")
        // No wait here: the wait on the next view model's values covers these writes.
        vm.savePushNotifications(false)
        val next = newViewModel()
        awaitOnMain({ next.getStartTime.value }) { next.getStartTime.value == "23:30" && next.getSelectedEndTime.value == "06:45" }
        assertEquals(false, next.isSilentMode.value)
        assertEquals(false, next.isPushNotifications.value)
    }

    @Test
    fun clearingTheCacheEmptiesTheCacheDirectoryAndTheLocalMail() {
        // 4096 bytes, matching the "4 KB" the size state starts with.
        File(context.cacheDir, "image.bin").writeBytes(ByteArray(4096))
        runBlocking {
            // The outbox row only needs its required fields; the check is that it is gone after
            // the clear.
            envelopes.outbox().insert(OutboxModel(account = "anna@mail.example", action = 0, flag = null, payload = "{}",
                envSubject = "s", envTo = "[]", datetime = 0, triesCount = 0, status = 1, lastError = null, sendOn = 0,
                folder = null, msgUid = -1, attachmentDataNetwork = 0, hasAttachment = false, fromEmail = "[]",
                sendErrorCode = null, sendErrorMessage = null))
        }
        val size = mutableStateOf("4 KB")
        val dialog = mutableStateOf(true)
        // OtherSection18CacheClearAction returns the action, and the trailing () runs it at once
        // with the size and dialog states it updates.
        OtherSection18CacheClearAction(context, newViewModel(), size, dialog)()
        // The size text turns to "0 B" once the clear has finished, so the checks after this see
        // the final state.
        awaitOnMain({ size.value }) { size.value == "0 B" }
        assertTrue(context.cacheDir.listFiles().isNullOrEmpty())
        assertTrue(runBlocking { envelopes.outbox().getAllOutboxModels() }.isEmpty())
        // The action also closes the dialog by setting its state to false.
        assertEquals(false, dialog.value)
    }
}
