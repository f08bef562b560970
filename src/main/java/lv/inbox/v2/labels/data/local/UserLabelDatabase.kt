/*
 * Room database holding the UserLabel table at schema version 3, exposing UserLabelsDao.
 */
package lv.inbox.v2.labels.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import lv.inbox.v2.labels.data.UserLabel

@Database(entities = [UserLabel::class], version = 3)
abstract class UserLabelDatabase : RoomDatabase() {
    abstract fun getLabelDao(): UserLabelsDao
}
