/*
 * Room reads and writes outbox_table rows. It inserts them, selects them by status or account,
 * updates their status and send-error columns, and deletes them by id, by account or all at once.
 */
package lv.inbox.v2.outbox.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import lv.inbox.v2.outbox.model.OutboxModel

@Dao
interface OutboxDao {
    /**
     * Moves every row with status 2 back to status 1, so getQueuedOutboxModels returns those rows
     * again.
     */
    @Query("UPDATE outbox_table SET status = 1 WHERE status = 2")
    suspend fun resetAllProcessingToQueued()

    /**
     * REPLACE overwrites any existing row with the same id; an id of 0 lets Room generate one, and
     * the returned value is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(outboxModel: OutboxModel): Long

    @Query("SELECT * FROM outbox_table WHERE status = 1")
    suspend fun getQueuedOutboxModels(): List<OutboxModel>

    /**
     * Room re-emits the list each time outbox_table changes, for as long as the flow is collected.
     */
    @Query("SELECT * FROM outbox_table WHERE account = :account ")
    fun observeAllOutbox(account: String): Flow<List<OutboxModel>>

    @Query("SELECT * FROM outbox_table")
    suspend fun getAllOutboxModels(): List<OutboxModel>

    @Query("UPDATE outbox_table SET status = :status WHERE id = :outboxId")
    suspend fun updateOutboxStatus(outboxId: Long, status: Int)

    @Query("""
    UPDATE outbox_table
    SET send_error_code = :errorCode, send_error_message = :errorMessage
    WHERE id = :outboxId
""")
    suspend fun addOutboxError(outboxId: Long, errorCode: Int, errorMessage: String)

    @Query("DELETE FROM outbox_table WHERE id = :outboxId")
    suspend fun deleteOutboxModelById(outboxId: Long)

    @Query("DELETE FROM outbox_table")
    suspend fun deleteAllOutbox()

    @Query("DELETE FROM outbox_table WHERE account = :account")
    suspend fun deleteOutboxForAccount(account: String)
}
