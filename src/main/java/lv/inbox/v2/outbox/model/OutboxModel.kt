/*
 * Room entity for one outbox_table row, with each property mapped to its named column.
 * toEnvelopeModel turns a row into an EnvelopeModel for display in the message list.
 */
package lv.inbox.v2.outbox.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "outbox_table")
data class OutboxModel(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Int = 0,
    @ColumnInfo(name = "account")
    val account: String,
    @ColumnInfo(name = "action")
    val action: Int,
    @ColumnInfo(name = "flag")
    val flag: String?,
    @ColumnInfo(name = "payload") val payload: String,
    @ColumnInfo(name = "env_subject") val envSubject: String,
    @ColumnInfo(name = "env_to") val envTo: String,
    @ColumnInfo(name = "datetime") val datetime: Long,
    @ColumnInfo(name = "tries_count") val triesCount: Int,
    @ColumnInfo(name = "status")  val status: Int,
    @ColumnInfo(name = "last_error") val lastError: String?,
    @ColumnInfo(name = "send_on") val sendOn: Long,
    @ColumnInfo(name = "folder") val folder: String?,
    @ColumnInfo(name = "msg_uid") val msgUid: Long,
    @ColumnInfo(name = "attachment_data_network") val attachmentDataNetwork: Int?,
    @ColumnInfo(name = "has_attachment")  val hasAttachment: Boolean = false,
    @ColumnInfo(name = "from_email") val fromEmail: String,
    @ColumnInfo(name = "send_error_code") val sendErrorCode: Int?,
    @ColumnInfo(name = "send_error_message") val sendErrorMessage: String?
){
    companion object{
        /**
         * When sendErrorCode equals this value, toEnvelopeModel shows a fixed account-verification
         * label as the flag in place of sendErrorMessage.
         */
        const val FORCE_SEC_PHONE_REQUIRED = 412
    }
}
