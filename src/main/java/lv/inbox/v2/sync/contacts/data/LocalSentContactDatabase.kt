/*
 * Room database at schema version 1 with only the local_sent_contact table, exposing its DAO.
 */
package lv.inbox.v2.sync.contacts.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [LocalSentContact::class], version = 1)
abstract class LocalSentContactDatabase : RoomDatabase() {

    abstract fun localSentContactDao(): LocalSentContactDao

}
