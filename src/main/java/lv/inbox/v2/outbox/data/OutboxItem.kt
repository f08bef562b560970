/*
 * Holds one outgoing message as an immutable kotlinx-serializable record: the MessageData payload
 * plus subject, recipients, sender, retry count, status and send time.
 */
package lv.inbox.v2.outbox.data

import kotlinx.serialization.Serializable
import lv.inbox.v2.message.model.InternetAddress
import lv.inbox.v2.message.model.MessageData

/**
 * hasAttachment is the only parameter with a default, so serialized input lacking that key still
 * decodes, as false.
 */
@Serializable
data class OutboxItem(
    val id: Int,
    val action: Int,
    val flag: String?,
    val accountName: String,
    val payload: MessageData,
    val subject: String,
    val tos: List<InternetAddress>,
    val tryCount: Int,
    val status: Int,
    val lastError: String?,
    val sendOn: Long,
    val folder: String?,
    val msguid: Long,
    val attachmentDataNetwork: Int?,
    val hasAttachment: Boolean = false,
    val fromEmail: List<InternetAddress>
) {
    /**
     * status is a plain Int, so nothing here limits it to these three codes.
     */
    companion object {
        const val STATUS_QUEUED = 1
        const val STATUS_PROCESSING = 2
        const val STATUS_FAILED = 3
    }
}
