/*
 * Describes sync state kept per account and folder as a serializable Room row.
 */
package lv.inbox.v2.messagelist.model

import androidx.room.Entity
import kotlinx.serialization.Serializable

/**
 * Account and folder name together key each row, so each pair has at most one row.
 */
@Serializable
@Entity(tableName = "folder_state", primaryKeys = ["account", "folderName"])
data class FolderStateModel(val account: String,
                            val folderName: String,
                            val highestmodseq: Long,
                            val uidvalidity: Long)
