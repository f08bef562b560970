package lv.inbox.v2.messagelist.model

import androidx.room.Entity
import androidx.room.Index

/**
 * Each UID may appear only once per folder and account, as the key and the unique index enforce.
 */
@Entity(tableName = "msguids",
        primaryKeys = ["msguids", "folderName", "account"],
        indices = [Index(value = ["msguids", "folderName", "account"], unique = true)])
data class MsgUIDSetRepoModel(val msguids: Long?,
                              val folderName: String,
                              val account: String? = "test@mail.example")
