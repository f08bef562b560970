package lv.inbox.mailapp.activity.settings

import android.app.Application
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.v2.StubApp
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.settings.ui.ResetDialogClearRemoteAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The contacts reset that the settings' reset dialog starts, in the service under the Hilt application. */
@RunWith(RobolectricTestRunner::class)
class ContactManageServiceTest {
    @get:Rule val stub = StubApp()

    /** The contacts in the server's snapshot of Anna's address book. */
    private fun serverContacts(): Int {
        val c = URL(stub.server.url("api.mailhost.example") + "contacts/v2/sync/snapshot?inlinePhoto=true").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + logInAtStub(stub.server, "anna", "anna123").accessToken)
        return c.inputStream.bufferedReader().readLines().count { it.contains("\"contact\"") }
    }

    @Test
    fun resettingTheRemoteContactsEmptiesTheServersAddressBook() {
        // A device has an id; Robolectric's has none until it is set.
        Settings.Secure.putString(stub.context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        val account = stub.signIn()
        assertEquals(1, serverContacts())
        ResetDialogClearRemoteAction(stub.context, {}, account).invoke()
        // The system hands the started intent to the service, whose worker thread handles it.
        val intent = generateSequence { shadowOf(stub.context as Application).nextStartedService }
            .first { it.component?.className == ContactManageService::class.java.name }
        Robolectric.buildService(ContactManageService::class.java, intent).create().get().onHandleIntent(intent)
        assertEquals(0, serverContacts())
    }
}
