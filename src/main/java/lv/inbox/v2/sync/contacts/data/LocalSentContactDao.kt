/*
 * Searches and inserts local sent contacts, scoped by account.
 */
package lv.inbox.v2.sync.contacts.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LocalSentContactDao {

    /**
     * Matches the query as a substring of email or name, so "ann" matches "joanna"; results are
     * sorted by name and capped at limit.
     */
    @Query("SELECT * FROM local_sent_contact WHERE account = :account AND (email LIKE '%' || :query || '%' OR name LIKE '%' || :query || '%') ORDER BY name LIMIT :limit")
    fun search(account: String, query: String, limit: Int): List<LocalSentContact>

    /**
     * Despite the name, a conflicting account/email row is left as it is, so its stored name is
     * not updated.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun upsert(contact: LocalSentContact)

}
