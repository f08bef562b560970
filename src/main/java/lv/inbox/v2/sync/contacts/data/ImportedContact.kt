/*
 * Room entity that records, per account, each imported contact id and whether it still needs
 * syncing; the unique account/importedId index allows one row per pair, and the account/dirty
 * index serves lookups of dirty ids.
 */
package lv.inbox.v2.sync.contacts.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "imported_contact",
    indices = [
        Index(value = ["account", "importedId"],
            unique = true),
        Index(value = ["account", "dirty"],
            unique = false)
    ])
data class ImportedContact(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val _id: Int? = null,

    @ColumnInfo(name = "account")
    val account: String,

    @ColumnInfo(name = "importedId")
    val importedId: Long,

    @ColumnInfo(name = "dirty")
    val dirty: Boolean,
)
