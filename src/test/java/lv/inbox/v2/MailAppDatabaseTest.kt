/*
 * Writes folders, imported contacts and promotions, closes the database, and reads them back after
 * a second open. Each open builds a new instance over the same file, so only what reached the file
 * can pass the assertions.
 */
package lv.inbox.v2

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.folderlist.model.FolderState
import lv.inbox.v2.promotion.data.PromotionListResponse
import lv.inbox.v2.promotion.data.ReadItem
import lv.inbox.v2.promotion.data.ReadUnreadItemList
import lv.inbox.v2.sync.contacts.data.ImportedContact
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** MailAppDatabase through its written Room implementation, opened twice so the second open checks the identity the first one stored. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MailAppDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * A file-backed database, unlike the in-memory ones elsewhere, so the data outlives close();
     * main-thread queries are allowed because the test calls the DAOs on its own thread.
     */
    private fun open() = Room.databaseBuilder(context, MailAppDatabase::class.java, "mailapp_test").allowMainThreadQueries().build()

    @Test
    fun foldersImportedContactsAndPromotionsSurviveReopening() = runBlocking {
        val promotion = mapOf("shop" to ReadUnreadItemList(read = ReadItem("ico.svg", "#000", "#fff")))
        open().apply {
            // The second FolderState value is what comes back as uidvalidity below.
            folderDao().insertFolderList(listOf(FolderModel("INBOX", "a", "INBOX", state = FolderState(3, 4))))
            importedContactDao().addNew(ImportedContact(account = "a", importedId = 7, dirty = true))
            // The same imported id again, now clean; findDirty still lists 7, so the dirty entry
            // was not overwritten by this one.
            importedContactDao().addNew(ImportedContact(account = "a", importedId = 7, dirty = false))
            promotionListDao().insert(PromotionListResponse(promotion))
            close()
        }
        val again = open()
        assertEquals(4L, again.folderDao().getFolderList("a").single().uidvalidity)
        assertEquals(listOf(7L), again.importedContactDao().findDirty("a", true))
        // The promotions map must compare equal to the one written, so its nested values have to
        // survive the database.
        assertEquals(promotion, again.promotionListDao().getAllPromotions().app_promotion)
        again.close()
    }
}
