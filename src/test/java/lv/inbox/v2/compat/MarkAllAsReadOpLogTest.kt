/*
 * Stores three INBOX envelopes through the legacy EnvelopeDataSource: one with no flags, one SEEN
 * and one FLAGGED. It then runs the coroutine wrappers in the same order as mark-all-as-read,
 * first collecting the folder's unread msguids and then logging them with BIT_FLAG_SEEN set.
 * Finally it decodes the op log's only unapplied action to check its folder, ids, flag and
 * direction.
 */
package lv.inbox.v2.compat

import android.accounts.Account
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.dal.envelope.EnvelopeDataSource
import lv.inbox.mailapp.dal.oplog.OpLogDataSource
import lv.inbox.mailapp.dal.oplog.OpLogHelper
import lv.inbox.mailapp.rest.model.Envelope
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.messagelist.model.Envelope.Companion.BIT_FLAG_SEEN
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * "Mark all as read" of a folder: the unread envelopes stored for it are logged as one SEEN flag
 * change, which the mail sync then reads back to apply on the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MarkAllAsReadOpLogTest {

    @Test
    fun unreadEnvelopesOfTheFolderAreLoggedAsSeen() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val account = Account("user@inbox.lv", "lv.inbox.account")
        // Only msguid and flags vary; every envelope belongs to the same account and to INBOX.
        fun envelope(msguid: Long, flags: Array<String>) = Envelope(account.name, account.type,
            "INBOX", msguid, emptyArray(), "s", "2024-01-01T10:00:00", flags, false, false)
        // Envelope 9 is FLAGGED but not SEEN, so it counts as unread along with 7, and only 8 is
        // left out.
        EnvelopeDataSource(context, account.name).saveEnvelopes(
            arrayOf(envelope(7, emptyArray()), envelope(8, arrayOf("SEEN")), envelope(9, arrayOf("FLAGGED"))))

        // Kept in a variable so the actions the wrapper writes can be read back from the same data
        // source.
        val oplog = OpLogDataSource(context, account, AppConf(context))
        // A second EnvelopeDataSource with the same account name reads what the first one saved.
        val unread = CoroutineEnvelopeDataSource(EnvelopeDataSource(context, account.name))
            .getAllUnreadMaguidsInFolder("INBOX")
        CoroutineOpLogDataSource(oplog).flagMessage(unread, BIT_FLAG_SEEN, true)

        val actions = oplog.unappliedActions
        // All the unread ids must go into a single action, not one action per envelope.
        assertEquals(1, actions.size)
        assertEquals(OpLogHelper.ACTION_FLAG, actions[0].actionCode)
        val flag = OpLogHelper.flagActionFromString(actions[0].action)
        assertEquals("INBOX", flag.folder)
        // The ids are sorted first because the order inside the action is not part of the check.
        assertArrayEquals(longArrayOf(7, 9), flag.msguids.sortedArray())
        assertEquals(BIT_FLAG_SEEN, flag.flag)
        assertEquals(true, flag.set)
    }
}
