/*
 * Room database that holds folders, imported contacts and promotion lists, each reached through
 * its own DAO. The companion hands out one process-wide instance. It is built lazily on the first
 * call, with the application context and a fixed file name. Later calls return that same object.
 */
package lv.inbox.v2

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.folderlist.model.FolderStateConverter
import lv.inbox.v2.labels.data.UserLabelsRoomTypeConverter
import lv.inbox.v2.promotion.data.PromotionListDao
import lv.inbox.v2.promotion.data.PromotionListResponse
import lv.inbox.v2.promotion.data.PromotionRoomTypeConverter
import lv.inbox.v2.sync.contacts.data.ImportedContact
import lv.inbox.v2.sync.contacts.data.ImportedContactDao

@Database(
    entities = [
        FolderModel::class,
        ImportedContact::class,
        PromotionListResponse::class
    ],
    version = 6
)
/**
 * The converters must stay registered while entity fields rely on them, or Room won't compile the
 * schema.
 */
@TypeConverters(PromotionRoomTypeConverter::class, UserLabelsRoomTypeConverter::class, FolderStateConverter::class)
abstract class MailAppDatabase : RoomDatabase() {

    abstract fun folderDao(): FolderDao
    abstract fun importedContactDao(): ImportedContactDao
    abstract fun promotionListDao(): PromotionListDao

    companion object {
        /**
         * Volatile so that a write made inside the synchronized block is seen by threads reading
         * it on the unsynchronized fast path.
         */
        @Volatile private var INSTANCE: MailAppDatabase? = null

        fun getDatabase(context: Context): MailAppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Second check under the lock: another thread may have built the database while
                // this one waited, and this early return hands back that instance instead of
                // building a second one.
                INSTANCE?.let { return it }
                // The application context keeps the singleton from holding on to whichever
                // activity made the first call.
                val appContext = context.applicationContext
                val instance = Room.databaseBuilder(
                    appContext,
                    MailAppDatabase::class.java,
                    "mailapp_v2"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
