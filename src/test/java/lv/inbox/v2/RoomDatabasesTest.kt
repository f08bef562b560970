/*
 * Checks the DAO queries of each Room database on a fresh in-memory instance: due and deferred
 * sync actions, folder state and recent counts, per-folder message uids, labels, and sent
 * contacts. Every db call builds a new database, so tests share no rows. Where the query decides
 * the row order, the tests assert it; where it doesn't, they sort first.
 */
package lv.inbox.v2

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.folderlist.model.AccountWithRecent
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.folderlist.model.FolderState
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.local.UserLabelDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.messagelist.model.MsgUIDSetRepoModel
import lv.inbox.v2.sync.contacts.data.LocalSentContact
import lv.inbox.v2.sync.contacts.data.LocalSentContactDatabase
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each database through its checked-in or written Room implementation, in memory. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RoomDatabasesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * An in-memory database is never shared between calls; main-thread queries are allowed because
     * the tests call the DAOs on their own thread.
     */
    private fun <T : RoomDatabase> db(type: Class<T>): T =
        Room.inMemoryDatabaseBuilder(context, type).allowMainThreadQueries().build()

    @Test
    fun syncHelperRowsComeDueInOrderAndDeferredOnesOnlyAfterCommit() = runBlocking {
        val dao = db(EnvelopSyncHelperDatabase::class.java).envelopeSyncHelper()
        // add's return value is passed to deleteEnvelopeSyncData below to remove this row.
        val first = dao.add(EnvelopSyncHelperModel(account = "a", actionCode = 1, action = "seen", executeAt = 5, folderName = "INBOX", msgUid = 7))
        dao.add(EnvelopSyncHelperModel(account = "a", actionCode = 1, action = "all", executeAt = 5, folderName = "INBOX"))
        dao.add(EnvelopSyncHelperModel(account = "a", actionCode = 1, action = "later", executeAt = 100, folderName = "INBOX", msgUid = 8))
        // Due by 10 are the two rows at 5, in insertion order; the row at 100 is not due yet.
        assertEquals(listOf("seen", "all"), dao.getDueEnvelopeSyncData("a", 10).map { it.action })
        // Pending uids include the row that isn't due yet (8) and skip the bulk row, which has no
        // uid.
        assertEquals(listOf(7L, 8L), dao.getPendingMsgUids("a", 1, "INBOX"))
        // commitDeferredActions changes one row, after which all three rows count as due at 10.
        assertEquals(1, dao.commitDeferredActions("a", 10))
        assertEquals(3, dao.getDueEnvelopeSyncData("a", 10).size)
        assertEquals(1, dao.deleteEnvelopeSyncData(first))
        // The bulk action is matched by account, action code, folder and action name.
        assertEquals(1, dao.deletePendingBulkAction("a", 1, "INBOX", "all"))
        assertEquals(listOf("later"), dao.getDueEnvelopeSyncData("a", 10).map { it.action })
    }

    @Test
    fun foldersKeepTheirStateAndRecentSumsSkipTheBlacklist() = runBlocking {
        val dao = db(FolderDatabase::class.java).folderDao()
        dao.insertFolderList(listOf(
            FolderModel("INBOX", "a", "INBOX", recent = 2, state = FolderState(41, 9)),
            FolderModel("INBOX/spam", "a", "Spam", recent = 5),
            FolderModel("INBOX", "b", "INBOX", recent = 1, pushEnabled = false),
        ))
        // Only the recent count changes; the state inserted with the row stays.
        dao.updateRecentForFolder("a", "INBOX", 3)
        val inbox = dao.getFolderList("a").first { it.fullname == "INBOX" }
        assertEquals(41L, inbox.highestmodseq)
        assertEquals(3L, inbox.recent)
        assertEquals(false, dao.getFolderList("b").single().pushEnabled)
        // allRecent sums recent per account, leaving out the listed folders: a has 3 (spam's 5 is
        // skipped) and b has 1. Sorting by account makes the check independent of the query's row
        // order.
        assertEquals(listOf(AccountWithRecent("a", 3), AccountWithRecent("b", 1)), dao.allRecent(listOf("INBOX/spam")).sortedBy { it.account })
        // copy keeps fullname and account, so the existing row gets the new name rather than a
        // second row appearing.
        dao.updateFolder(inbox.copy(name = "Inbox"))
        assertEquals("Inbox", dao.getFolderList("a").first { it.fullname == "INBOX" }.name)
    }

    @Test
    fun theUidSetKeepsEachFoldersAndAccountsOwnUids() = runBlocking {
        val dao = db(EnvelopeDatabase::class.java).msgUIDSet()
        // Uids count from 1 in each folder of each account.
        dao.insertAllMsgUIDs(listOf(MsgUIDSetRepoModel(1, "INBOX", "a"), MsgUIDSetRepoModel(2, "INBOX", "a"),
            MsgUIDSetRepoModel(1, "INBOX/sent", "a"), MsgUIDSetRepoModel(1, "INBOX", "b")))
        // Uid 1 appears in three places and each is kept, so rows are told apart by folder and
        // account too. For a's INBOX the uids come highest first, 2 then 1.
        assertEquals(listOf(2L, 1L), dao.getMsgUidSetByLimit(10, "INBOX", 0, "a"))
        assertEquals(listOf(1L), dao.getMsgUidSetByLimit(10, "INBOX/sent", 0, "a"))
    }

    @Test
    fun labelsAreReplacedByIdAndDeletedByName() = runBlocking {
        val dao = db(UserLabelDatabase::class.java).getLabelDao()
        dao.insertAllLabels(listOf(UserLabel(1, "work", "#f00"), UserLabel(2, "home", "#0f0")))
        // Inserting id 1 again replaces work with job; deleting by name then removes home.
        dao.insert(UserLabel(1, "job", "#00f"))
        dao.deleteLabelByName(setOf("home"))
        assertEquals(listOf(UserLabel(1, "job", "#00f")), dao.getAllLabels())
        dao.deleteLabelById(1)
        assertEquals(emptyList<UserLabel>(), dao.getAllLabels())
    }

    @Test
    fun sentContactsKeepTheFirstNameAndSearchWithinTheAccount() {
        val dao = db(LocalSentContactDatabase::class.java).localSentContactDao()
        dao.upsert(LocalSentContact(account = "a", email = "anna@mail.example", name = "Anna"))
        // Same account and email again: the stored name stays Anna.
        dao.upsert(LocalSentContact(account = "a", email = "anna@mail.example", name = "Other"))
        // The same email under account b is a separate row and must not show up in a search for a.
        dao.upsert(LocalSentContact(account = "b", email = "anna@mail.example", name = "Anna B"))
        val found = dao.search("a", "ann", 10)
        assertEquals(listOf("Anna"), found.map { it.name })
        assertEquals(emptyList<LocalSentContact>(), dao.search("a", "zz", 10))
    }
}
