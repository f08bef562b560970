/*
 * Room DAO for the folder_state table, where each row is found by folder name and account. It
 * reads one folder's stored state, inserts it by replacing any row with a conflicting key, and
 * deletes rows for one folder, for one account or for all accounts.
 */
package lv.inbox.v2.messagelist.datasource.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import lv.inbox.v2.messagelist.model.FolderStateModel

@Dao
interface FolderStateDao {
    /**
     * Returns null when no row matches the folder and account pair.
     */
    @Query("SELECT * FROM folder_state WHERE folderName = :folderName AND account = :account")
    suspend fun getFolderState(folderName: String, account: String): FolderStateModel?

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertFolderState(folderStateModel: FolderStateModel)

    /**
     * Clears the rows of every account, unlike the two scoped deletes below.
     */
    @Query("DELETE FROM folder_state")
    suspend fun deleteAllFolderState()

    @Query("DELETE FROM folder_state WHERE account = :account")
    suspend fun deleteFolderStateForAccount(account: String)

    @Query("DELETE FROM folder_state WHERE folderName = :folderName AND account = :account")
    suspend fun deleteFolderState(folderName: String, account: String)
}
