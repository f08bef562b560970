package lv.inbox.v2.folderlist.datasource.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.folderlist.model.FolderStateConverter

/**
 * Any schema change to FolderModel needs this version raised, with a matching migration.
 */
@Database(entities = [FolderModel::class], version = 18)
@TypeConverters(FolderStateConverter::class)
abstract class FolderDatabase : RoomDatabase() {
    abstract fun folderDao(): FolderDao
}
