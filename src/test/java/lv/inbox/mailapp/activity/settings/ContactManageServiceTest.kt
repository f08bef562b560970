/*
 * Robolectric tests that run ContactManageService under the stub app, with a signed-in account and
 * a device contacts provider. Setup also adds a Google-type account holding one contact, so each
 * test can tell the app's contacts from another account's. The remote reset must empty the
 * server's address book. The welcome-flow import must copy the chosen account's contact into the
 * app's account. The local reset must remove only the app account's device rows, which the next
 * sync restores. Each action only queues a service start, which runStartedService then runs on the
 * test thread.
 */
package lv.inbox.mailapp.activity.settings

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.sync.addDeviceContact
import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface
import lv.inbox.mailapp.sync.deviceContactRows
import lv.inbox.mailapp.sync.setUpDeviceContacts
import lv.inbox.mailapp.sync.syncContacts
import lv.inbox.v2.StubApp
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.navigation.startContactSync
import lv.inbox.v2.settings.ui.ResetDialogClearLocalAction
import lv.inbox.v2.settings.ui.ResetDialogClearRemoteAction
import lv.inbox.v2.welcome.data.ContactProviderData
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The contacts import and resets that the welcome steps and the settings start, in the service under the Hilt application. */
@RunWith(RobolectricTestRunner::class)
class ContactManageServiceTest {
    /**
     * The rule supplies the context, the mock server and the sign-in for each test.
     */
    @get:Rule val stub = StubApp()
    private lateinit var account: Account
    /**
     * This account is not signed in to the app; it is only registered on the device in signIn().
     */
    private val google = Account("ilze@gmail.example", "com.google")

    @Before
    fun signIn() {
        // The provider is installed first so that the contact added below has somewhere to go.
        setUpDeviceContacts(stub.context)
        account = stub.signIn()
        // Another account's contact on the device.
        AccountManager.get(stub.context).addAccountExplicitly(google, null, null)
        addDeviceContact(stub.context, google, "Ilze Kalniņa", "ilze@mail.example")
    }

    /** The contacts in the server's snapshot of Anna's address book. */
    private fun serverContacts(): Int {
        // Reads the snapshot with a fresh token for anna, independent of the app's own session.
        val c = URL(stub.server.url("api.mailhost.example") + "contacts/v2/sync/snapshot?inlinePhoto=true").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + logInAtStub(stub.server, "anna", "anna123").accessToken)
        // Counts response lines containing the quoted key "contact", so the count relies on the
        // snapshot putting each contact on its own line.
        return c.inputStream.bufferedReader().readLines().count { it.contains("\"contact\"") }
    }

    /** The system hands the started intent to the service, whose worker thread handles it. */
    private fun runStartedService() {
        // nextStartedService pops queued intents and returns null once the queue is empty, which
        // ends the sequence, so first() skips starts of other services and throws
        // NoSuchElementException if none targets ContactManageService.
        val intent = generateSequence { shadowOf(stub.context as Application).nextStartedService }
            .first { it.component?.className == ContactManageService::class.java.name }
        // onHandleIntent is called directly on the test thread, so the service's work has finished
        // when this returns.
        Robolectric.buildService(ContactManageService::class.java, intent).create().get().onHandleIntent(intent)
    }

    @Test
    fun resettingTheRemoteContactsEmptiesTheServersAddressBook() {
        // The server starts with exactly one contact in anna's address book.
        assertEquals(1, serverContacts())
        ResetDialogClearRemoteAction(stub.context, {}, account).invoke()
        runStartedService()
        assertEquals(0, serverContacts())
    }

    @Test
    fun theContactsOfTheAccountChosenInTheWelcomeStepsAreImportedIntoTheAppsAccount() {
        // The calendar factory throws if it is used, so the test fails if this flow reaches a
        // calendar step.
        val welcome = WelcomeScreenViewModel(CaldavFacadeInterface.Factory { _, _ -> error("no calendar step here") })
        welcome.setAccount(account)
        // The accounts with contacts on the device are offered; the user picks one.
        val offered = ContactProviderData(welcome.returnActiveContactProviders(stub.context).filterNotNull())
        // Only the Google account is offered; the app's own account is not among the choices.
        assertEquals(listOf(google), offered.accountList)
        // accountSelection suspends, so runBlocking waits until the selection has been recorded.
        runBlocking { offered.accountSelection(google) }
        welcome.setContactProviderData(offered)
        // Blocks until contactProviderData holds this exact instance, so that startContactSync
        // reads the selection just made.
        awaitOnMain({ welcome.contactProviderData.value }) { welcome.contactProviderData.value === offered }

        startContactSync(stub.context, welcome, account)
        runStartedService()
        // deviceContactRows orders by data id, so the name row comes before the e-mail row, in the
        // order the import inserted them.
        assertEquals(listOf(StructuredName.CONTENT_ITEM_TYPE to "Ilze Kalniņa", Email.CONTENT_ITEM_TYPE to "ilze@mail.example"),
            deviceContactRows(stub.context, account))
    }

    @Test
    fun resettingTheLocalContactsEmptiesTheAppsAddressBookOnTheDeviceAndTheNextSyncFillsItAgain() {
        // The server holds this contact for anna, so a sync puts his name row under the app's
        // account.
        val berzs = StructuredName.CONTENT_ITEM_TYPE to "Jānis Bērzs"
        syncContacts(account)
        assertTrue(berzs in deviceContactRows(stub.context, account))
        ResetDialogClearLocalAction(stub.context, {}, account).invoke()
        runStartedService()
        assertEquals(emptyList<Any>(), deviceContactRows(stub.context, account))
        // The Google account's name and e-mail rows survive the local reset.
        assertEquals(2, deviceContactRows(stub.context, google).size)
        syncContacts(account)
        assertTrue(berzs in deviceContactRows(stub.context, account))
    }
}
