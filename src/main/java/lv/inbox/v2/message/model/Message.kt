/*
 * Holds one mail message as an immutable record of its addresses, attachments, subject,
 * timestamps, flags, body text and related markers, encoded and decoded through
 * kotlinx.serialization.
 */
package lv.inbox.v2.message.model

import kotlinx.serialization.Serializable
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.Promotion

/**
 * When decoding, the generated serializer requires every property that has no default value.
 * Properties with defaults may be absent: the four timestamps fall back to 0, internalEmail to
 * false, and each nullable field to null. Only unsubscribe uses UnsubscribeSerializer in place of
 * the default String serializer.
 */
@Serializable
data class Message(
    val msgno: Int,
    val msguid: Long,
    val from: List<EmailAddress>,
    val to: List<EmailAddress>,
    val replyTo: List<EmailAddress>,
    val cc: List<EmailAddress>,
    val bcc: List<EmailAddress>,
    val attachments: List<Attachment>,
    val emls: List<EmlAttachment>,
    val subject: String,
    val date: Long = 0,
    val datetime: Long = 0,
    val receivedDate: Long = 0,
    val receivedDateTime: Long = 0,
    val size: Int,
    val flags: List<String>,
    val folder: String,
    val hasAttachments: Boolean,
    val hasHtml: Boolean,
    val hasPlain: Boolean,
    val hasUnsubscribe: Boolean,
    @Serializable(with = UnsubscribeSerializer::class)
    val unsubscribe: String? = null,
    val messageText: String? = null,
    val hasBlockedImages: Boolean,
    val texttype: String? = null,
    val strippedMessageText: Boolean,
    val hasReferences: Boolean,
    val readReceipt: Boolean,
    val attributes: List<String>,
    val promotion: Promotion? = null,
    val internalEmail: Boolean = false,
    val messageId: String? = null,
    val references: List<String>,
    val authFail: Boolean
)
