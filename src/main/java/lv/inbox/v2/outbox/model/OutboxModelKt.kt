@file:JvmName("OutboxModelKt")

package lv.inbox.v2.outbox.model

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.EnvelopeModel

fun OutboxModel.toEnvelopeModel(): EnvelopeModel {
    // envTo is either a JSON list of addresses or a plain comma-separated list
    val toParsed = try {
        // Blank personal names become null.
        Json.decodeFromString<List<EmailAddress>>(envTo).map {
            it.copy(personal = it.personal?.takeIf { p -> p.isNotBlank() })
        }
    } catch (e: Exception) {
        envTo.split(",").mapNotNull {
            val email = it.trim()
            if (email.isNotEmpty()) EmailAddress(email) else null
        }
    }

    // messageId, inReplyTo, pgpKeyId and pgpPublicKey all hold the datetime string. A null
    // sendErrorMessage gives no tags.
    return EnvelopeModel(
        id = id,
        rowId = id.toLong(),
        account = account,
        from = listOf(EmailAddress(fromEmail)),
        to = toParsed,
        cc = emptyList(),
        bcc = emptyList(),
        replyTo = emptyList(),
        subject = envSubject,
        messageId = datetime.toString(),
        inReplyTo = datetime.toString(),
        pgpKeyId = datetime.toString(),
        pgpPublicKey = datetime.toString(),
        size = payload.length,
        tags = if(sendErrorCode == OutboxModel.FORCE_SEC_PHONE_REQUIRED) listOf("Account verification required")
                else listOfNotNull(sendErrorMessage),
        folderId = "INBOX/outbox",
        hasAttachments = hasAttachment,
        hasEncryptedAttachments = false,
        hasInlineAttachments = false,
        hasEmailCrypto = false,
        hasPgpKey = false,
        numericalId = msgUid.toString(),
        emptyList(),
        null,
    )
}
