/*
 * Room DAO for the msguids table, which holds message UIDs per folder and account. It pages stored
 * UIDs from the highest down, inserts single or batched rows with replace on conflict, deletes
 * rows at three scopes and checks whether one UID is present.
 */
package lv.inbox.v2.messagelist.datasource.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import lv.inbox.v2.messagelist.model.MsgUIDSetRepoModel

@Dao
interface MsgUIDSetDao {

    /**
     * Pages by descending UID, so limit 1 with offset 0 yields only the highest stored UID, or an
     * empty list when the folder has none.
     */
    @Query("SELECT msguids FROM msguids WHERE folderName = :folderName AND account = :account ORDER BY msguids DESC LIMIT :limit OFFSET :offset")
    suspend fun getMsgUidSetByLimit(limit: Int, folderName: String, offset: Int, account: String): List<Long>

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertMsgUID(msgUIDDbModel: MsgUIDSetRepoModel)

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertAllMsgUIDs(msgUIDs: List<MsgUIDSetRepoModel>)

    @Query("DELETE FROM msguids")
    suspend fun deleteAllMsgUidSet()

    @Query("DELETE FROM msguids WHERE account = :account")
    suspend fun deleteAllMsgUidSetForAccount(account: String)

    @Query("DELETE FROM msguids WHERE folderName = :folderName AND account = :account")
    suspend fun deleteAllMsgUidSetForFolderAndAccount(folderName: String, account: String)

    /**
     * EXISTS yields 0 or 1, which Room maps to the Boolean.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM msguids WHERE msguids = :msguid AND folderName = :folderName AND account = :account LIMIT 1)")
    suspend fun existsByMsgUid(msguid: Long, folderName: String, account: String): Boolean
}
