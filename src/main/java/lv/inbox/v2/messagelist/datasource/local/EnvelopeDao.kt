/*
 * Room DAO for the envelope table. Every query except deleteAllEnvelopes is limited to one
 * account, and most are also limited to one folder. List reads sort newest first and page with
 * LIMIT and OFFSET. observeEnvelopes and the single-envelope lookups return Flows that Room emits
 * again whenever the envelope table changes. Flags and labels are matched with LIKE substring
 * tests on the stored flags text, so these filters depend on how that list is written to its
 * column.
 */
package lv.inbox.v2.messagelist.datasource.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import kotlinx.coroutines.flow.Flow

import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.model.FlagChange

@Dao
interface EnvelopeDao {
    @Query(
        """
        SELECT *
        FROM envelope
        WHERE folder = :folderName AND account = :account
        ORDER BY recievedDateTime DESC, msguid DESC
        LIMIT :limit OFFSET :offset
        """
    )
    /**
     * Offset paging: limit 20 with offset 40 returns the third page of 20. Ordering by msguid
     * after recievedDateTime keeps rows with equal times in a fixed order across pages.
     */
    suspend fun getEnvelopes(
        limit: Int,
        offset: Int,
        folderName: String,
        account: String
    ): List<EnvelopeModel>

    /**
     * EXISTS yields 0 or 1, which Room maps to the Boolean.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM envelope WHERE msguid = :msguid AND folder = :folderName AND account = :account)")
    suspend fun existsByMsgUid(msguid: Long, folderName: String, account: String): Boolean

    /**
     * REPLACE deletes any row whose primary key or unique index collides with an incoming one and
     * inserts the new row, so saving an envelope again overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEnvelopes(envelopes: List<EnvelopeModel>)


    @Query(
        """
        SELECT *
        FROM envelope
        WHERE folder = :folderName AND account = :account
        ORDER BY recievedDateTime DESC, msguid DESC
        LIMIT :limit
        """
    )
    /**
     * Unlike getEnvelopes there is no OFFSET, so callers widen the window by raising limit. The
     * Flow emits the whole list again after each change to the envelope table.
     */
    fun observeEnvelopes(
        limit: Int,
        folderName: String,
        account: String
    ): Flow<List<EnvelopeModel>>


    @Query(
        """
        SELECT * 
        FROM envelope 
        WHERE account = :account AND flags LIKE '%' || :labelId || '%' ORDER BY recievedDateTime DESC LIMIT :limit OFFSET :offset
        """
    )
    /**
     * Searches every folder of the account. labelId is a substring test, so a flag that merely
     * contains the label text also matches. Ordering is by date alone, without the msguid
     * tie-break.
     */
    suspend fun getEnvelopesByLabel(
        limit: Int,
        offset: Int,
        account: String,
        labelId: String
    ): List<EnvelopeModel>

    @Query(
        """
        SELECT * 
        FROM envelope 
        WHERE account = :account AND folder = :folderName AND flags LIKE '%' || :labelId || '%' ORDER BY recievedDateTime DESC LIMIT :limit OFFSET :offset
        """
    )
    /**
     * Uses the same label substring test as getEnvelopesByLabel, narrowed to one folder.
     */
    suspend fun getEnvelopesByLabelInFolder(
        limit: Int,
        offset: Int,
        account: String,
        folderName: String,
        labelId: String
    ): List<EnvelopeModel>

    /**
     * Removes rows only in the given folder and account; the same msguid in another folder is left
     * alone.
     */
    @Query("DELETE FROM envelope WHERE folder = :folderName AND account = :account AND msguid IN (:msguids)")
    suspend fun deleteByMsgUids(msguids: List<Long>, folderName: String, account: String)

    @Query("DELETE FROM envelope")
    suspend fun deleteAllEnvelopes()

    @Query("DELETE FROM envelope WHERE folder = :folderName AND account = :account")
    suspend fun deleteAllEnvelopesForFolderAndAccount(folderName: String, account: String)

    @Query("DELETE FROM envelope WHERE account = :account")
    suspend fun deleteAllEnvelopesForAccount(account: String)

    /**
     * Writes the same flag list to every listed msguid.
     */
    @Query("UPDATE envelope SET flags = :newFlags WHERE folder = :folderName AND account = :account AND msguid IN (:msguidList)")
    suspend fun updateFlagsForMsguids(
        msguidList: List<Long>,
        newFlags: List<String>,
        folderName: String,
        account: String
    )

    @Transaction
    suspend fun updateFlagsForMultipleRecords(flagChanges: List<FlagChange>, folderName: String, account: String) {
        flagChanges.forEach { flagChange ->
            updateFlagsForMsguids(listOf(flagChange.msguid), flagChange.flags, folderName, account)
        }
    }

    @Query("UPDATE envelope SET flags = :newFlags WHERE folder = :folderName AND account = :account AND msguid IN (:msguids)")
    suspend fun updateFlagChanges(msguids: List<Long>, newFlags: List<String>, folderName: String, account: String)

    /**
     * Returns only the msguids of unread rows, newest first, with no paging. SQLite LIKE ignores
     * ASCII case, so any flag text containing unseen in any case counts.
     */
    @Query("SELECT msguid FROM envelope WHERE folder = :folderName AND account = :account AND flags LIKE '%UNSEEN%' ORDER BY recievedDateTime DESC")
    suspend fun getAllUnreadEnvelopesInFolder(folderName: String, account: String): List<Long>

    @Query("SELECT * FROM envelope WHERE folder = :folderName AND account = :account AND flags LIKE '%UNSEEN%' ORDER BY recievedDateTime DESC")
    suspend fun getAllUnreadEnvelopesInFolderByQuery(folderName: String, account: String): List<EnvelopeModel>

    @Query("SELECT * FROM envelope WHERE folder = :folderName AND account = :account AND flags LIKE '%UNSEEN%' ORDER BY recievedDateTime DESC LIMIT :limit OFFSET :offset")
    suspend fun getUnseenEnvelopes(
        limit: Int,
        offset: Int,
        folderName: String,
        account: String
    ): List<EnvelopeModel>

    /**
     * The four backslashes in the Kotlin literal become two in the SQL pattern. LIKE without an
     * ESCAPE clause treats them as literal characters before Flagged.
     */
    @Query("SELECT * FROM envelope WHERE folder = :folderName AND account = :account AND flags LIKE '%\\\\Flagged%' ORDER BY recievedDateTime DESC LIMIT :limit OFFSET :offset")
    suspend fun getFlaggedEnvelopes(
        limit: Int,
        offset: Int,
        folderName: String,
        account: String
    ): List<EnvelopeModel>

    /**
     * subject must match exactly, while from only has to contain the address. The Flow emits the
     * newest match, or null when there is none.
     */
    @Query("SELECT * FROM envelope WHERE folder = :folderName AND account = :account AND subject = :subject AND `from` LIKE '%' || :fromAddress || '%' ORDER BY recievedDateTime DESC LIMIT 1")
    fun getEnvelopeBySubjectAndFrom(folderName: String, account: String, subject: String, fromAddress: String): Flow<EnvelopeModel?>

    /**
     * With no LIMIT, Room's single-object Flow takes the first row, which is the newest if several
     * rows share the msguid.
     */
    @Query("SELECT * FROM envelope WHERE folder = :folderName AND account = :account AND msguid = :msguid ORDER BY recievedDateTime DESC")
    fun getEnvelopeByMsguid(msguid: Long, folderName: String, account: String): Flow<EnvelopeModel?>

    @Query("SELECT * FROM envelope WHERE folder = :folderName AND account = :account AND msguid = :msguid AND subject = :subject ORDER BY recievedDateTime DESC LIMIT 1")
    fun getEnvelopeByMsguidAndSubject(msguid: Long, folderName: String, account: String, subject:String): Flow<EnvelopeModel?>

    @Query("""
    SELECT * 
    FROM envelope 
    WHERE folder = :folderName 
      AND account = :account 
      AND (subject LIKE '%' || :query || '%' 
      OR "from" LIKE '%' || :query || '%' 
      OR "to" LIKE '%' || :query || '%' 
      OR cc LIKE '%' || :query || '%'
      OR bcc LIKE '%' || :query || '%')
    ORDER BY recievedDateTime DESC
""")
    /**
     * "from" and "to" are double-quoted because they are SQL keywords. An empty query becomes
     * '%%', which matches every row that has a non-null value in any searched column.
     */
    suspend fun getEnvelopeByQuery(query: String, folderName: String, account: String): List<EnvelopeModel>?
}
