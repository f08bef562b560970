package lv.inbox.v2.sync.contacts.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ImportedContactDao {

    /**
     * With IGNORE, an account and imported id pair that is already stored keeps its row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addNew(importedContact: ImportedContact)

    @Query("SELECT importedId FROM imported_contact WHERE account = :account AND dirty = :dirty")
    fun findDirty(account: String, dirty: Boolean): List<Long>

    @Query("UPDATE imported_contact SET dirty = :dirty WHERE account = :account AND importedId = :importedId")
    fun updateDirty(account: String, importedId: Long, dirty: Boolean)
}
