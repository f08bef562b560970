package lv.inbox.mailapp.dal.contact.thirdparty

import android.accounts.Account
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Phone contacts seen by the contact import are pending for the account until the contacts sync
 * marks them done; one done is not pending again when seen again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContactSyncSupportTest {

    @Test
    fun seenContactsArePendingUntilDone() = runBlocking(Dispatchers.IO) {
        val client = ContactSyncSupportProviderClient(ApplicationProvider.getApplicationContext<Context>())
        val account = Account("user@inbox.lv", "lv.inbox.account")
        client.add(5, account)
        client.add(6, account)
        client.setDone(account, 5)
        client.add(5, account)
        assertArrayEquals(longArrayOf(6), client.findNewByAccount(account))
        assertArrayEquals(longArrayOf(), client.findNewByAccount(Account("other@inbox.lv", "lv.inbox.account")))
    }
}
