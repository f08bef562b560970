/*
 * Room DAO over the user_labels table, which the repository uses to rebuild its label cache.
 * Inserts replace any conflicting row. deleteAllLabels and deleteLabelById suspend, while the
 * other methods block and must be called off the main thread.
 */
package lv.inbox.v2.labels.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import lv.inbox.v2.labels.data.UserLabel

@Dao
interface UserLabelsDao {
    companion object {
        const val TABLE_NAME = "user_labels"
    }

    @Query("SELECT * FROM $TABLE_NAME")
    fun getAllLabels(): List<UserLabel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllLabels(userLabels: List<UserLabel>)

    @Query("DELETE FROM $TABLE_NAME")
    suspend fun deleteAllLabels()

    @Query("DELETE FROM $TABLE_NAME WHERE _id = :labelId")
    suspend fun deleteLabelById(labelId: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(label: UserLabel)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateLabelByName(userLabel: UserLabel)

    /**
     * An empty set deletes nothing, since no labelName matches an empty IN list.
     */
    @Query("delete from $TABLE_NAME where labelName in (:deleteUserLabelList)")
    fun deleteLabelByName(deleteUserLabelList: Set<String>)

    @Query("DELETE FROM $TABLE_NAME")
    fun deleteUserLabelTable()
}
