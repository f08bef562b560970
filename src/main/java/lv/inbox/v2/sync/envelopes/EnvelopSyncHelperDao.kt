/*
 * Room access to the envelope_sync_helper table of queued actions. It inserts rows, reads the rows
 * that are due for an account, deletes rows by id, by account or by action code, folder and UID,
 * and pulls deferred rows forward.
 */
package lv.inbox.v2.sync.envelopes

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EnvelopSyncHelperDao {
    /**
     * REPLACE lets a row whose id already exists overwrite it, and the new row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(envelopSyncHelperModel: EnvelopSyncHelperModel): Long

    /**
     * Rows are due when executeAt is at or before now, and rows with equal times come back in id
     * order.
     */
    @Query("SELECT * FROM envelope_sync_helper WHERE account = :account AND executeAt <= :now ORDER BY executeAt ASC, id ASC")
    suspend fun getDueEnvelopeSyncData(account: String, now: Long): List<EnvelopSyncHelperModel>

    @Query("DELETE FROM envelope_sync_helper WHERE id = :id")
    suspend fun deleteEnvelopeSyncData(id: Long): Int

    @Query("SELECT msgUid FROM envelope_sync_helper WHERE account = :account AND actionCode = :actionCode AND folderName = :folderName AND msgUid IS NOT NULL")
    suspend fun getPendingMsgUids(account: String, actionCode: Int, folderName: String): List<Long>

    /**
     * This matches only rows whose msgUid is null, and the action string must also match.
     */
    @Query("DELETE FROM envelope_sync_helper WHERE account = :account AND actionCode = :actionCode AND folderName = :folderName AND msgUid IS NULL AND action = :action")
    suspend fun deletePendingBulkAction(account: String, actionCode: Int, folderName: String, action: String): Int

    @Query("DELETE FROM envelope_sync_helper WHERE account = :account AND actionCode = :actionCode AND folderName = :folderName AND msgUid = :msgUid")
    suspend fun deletePendingAction(account: String, actionCode: Int, folderName: String, msgUid: Long): Int

    /**
     * Setting executeAt to 0 makes these rows due for any later call with a non-negative now.
     */
    @Query("UPDATE envelope_sync_helper SET executeAt = 0 WHERE account = :account AND executeAt > :now")
    suspend fun commitDeferredActions(account: String, now: Long): Int

    @Query("DELETE FROM envelope_sync_helper WHERE account = :account")
    suspend fun deleteEnvelopeSyncDataForAccount(account: String): Int

    @Query("DELETE FROM envelope_sync_helper")
    suspend fun deleteAllEnvelopeSyncData()
}
