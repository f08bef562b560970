/*
 * Separate Room database, at schema version 2, that holds only EnvelopSyncHelperModel rows and
 * serves them through EnvelopSyncHelperDao.
 */
package lv.inbox.v2.messagelist.datasource.local

import androidx.room.Database
import androidx.room.RoomDatabase

import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperModel

@Database(
    entities = [EnvelopSyncHelperModel::class], version = 2
)

abstract class EnvelopSyncHelperDatabase : RoomDatabase() {
    abstract fun envelopeSyncHelper(): EnvelopSyncHelperDao
}
