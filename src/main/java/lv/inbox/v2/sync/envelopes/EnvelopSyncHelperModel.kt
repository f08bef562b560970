/*
 * Each row is one queued action for an account. executeAt is compared against now, and the default
 * 0 makes a row due at once. Only rows whose msgUid is null are matched by
 * deletePendingBulkAction.
 */
package lv.inbox.v2.sync.envelopes

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    tableName = "envelope_sync_helper",
    indices = [
        Index(value = ["account"]),
        Index(value = ["account", "actionCode", "folderName", "msgUid"]),
    ],
)
data class EnvelopSyncHelperModel(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val account: String,
    val actionCode: Int,
    val action: String,
    val executeAt: Long = 0L,
    val folderName: String? = null,
    val msgUid: Long? = null,
)
