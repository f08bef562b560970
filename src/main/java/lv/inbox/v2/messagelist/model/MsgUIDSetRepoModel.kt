package lv.inbox.v2.messagelist.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each UID may appear only once per account, as the unique index enforces.
 */
@Entity(tableName = "msguids",
        indices = [Index(value = ["msguids", "account"], unique = true)])
data class MsgUIDSetRepoModel(@PrimaryKey val msguids: Long?,
                              val folderName: String,
                              val account: String? = "test@mail.example")
