package lv.inbox.v2.folderlist.model

import androidx.room.Entity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Entity(tableName = "folders", primaryKeys = ["fullname", "account"])
@Serializable
data class FolderModel(
  val fullname: String = "INBOX",
  var account: String = "",
  val name: String = "INBOX",
  val unread: Long = 0,
  val recent: Long = 0,
  val total: Long = 0,
  val isSpecial: Boolean = false,
  val state: FolderState? = null,
  @SerialName("push_enabled")
  val pushEnabled: Boolean = true
) {
  val highestmodseq: Long
    get() = state?.highestmodseq ?: 0

  val uidvalidity: Long
    get() = state?.uidvalidity ?: 0
}
