/*
 * Room entity holding, per account, an email address and an optional name; the unique
 * account/email index allows one row per address, so inserting the same address again conflicts.
 */
package lv.inbox.v2.sync.contacts.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "local_sent_contact", indices = [Index(value = ["account", "email"], unique = true)])
data class LocalSentContact(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val _id: Int? = null,
    @ColumnInfo(name = "account")
    val account: String,
    @ColumnInfo(name = "email")
    val email: String,
    @ColumnInfo(name = "name")
    val name: String?
)
