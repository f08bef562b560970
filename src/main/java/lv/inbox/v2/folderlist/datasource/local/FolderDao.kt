package lv.inbox.v2.folderlist.datasource.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import lv.inbox.v2.folderlist.model.AccountWithRecent
import lv.inbox.v2.folderlist.model.FolderModel

@Dao
interface FolderDao {
    /**
     * Sums recent per account, skipping the listed fullnames; an account whose folders are all
     * skipped returns no row. Not suspend, so call it off the main thread.
     */
    @Query("SELECT account, SUM(recent) as recent FROM folders WHERE fullname NOT IN (:blacklistFolderRecent) GROUP BY account")
    fun allRecent(blacklistFolderRecent : List<String>) : List<AccountWithRecent>

    @Query("SELECT * FROM folders WHERE account = :accountName")
    suspend fun getFolderList(accountName: String): List<FolderModel>

    /**
     * REPLACE deletes and reinserts any row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFolderList(folderList: List<FolderModel>)

    /**
     * Matches by primary key; a folder with no stored row changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateFolder(folder: FolderModel)

    @Query("DELETE FROM folders WHERE account = :accountName")
    suspend fun deleteFoldersByAccount(accountName: String)

    @Query("DELETE FROM folders")
    suspend fun deleteAllFolders()

    // Method to update the recent count for a specific folder
    @Query("UPDATE folders SET recent = :count WHERE account = :accountName AND fullname = :folderFullName")
    suspend fun updateRecentForFolder(accountName: String, folderFullName: String, count: Long)

    // Method to clear the recent count for a specific folder
    @Query("UPDATE folders SET recent = 0 WHERE account = :accountName AND fullname = :folderFullName")
    suspend fun clearRecentForFolder(accountName: String, folderFullName: String)
}
