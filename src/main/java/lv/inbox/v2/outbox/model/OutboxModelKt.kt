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

    // messageId holds the datetime string; msguid holds the outbox row id, which cancelling
    // the email deletes. The flags are the send error's tags, which the list's status line shows;
    // a null sendErrorMessage gives none.
    return EnvelopeModel(
        msgno = id,
        msguid = id.toLong(),
        account = account,
        from = listOf(EmailAddress(fromEmail)),
        to = toParsed,
        cc = emptyList(),
        bcc = emptyList(),
        replyTo = emptyList(),
        subject = envSubject,
        messageId = datetime.toString(),
        size = payload.length,
        flags = if (sendErrorCode == OutboxModel.FORCE_SEC_PHONE_REQUIRED) listOf("Account verification required")
                else listOfNotNull(sendErrorMessage),
        folder = "INBOX/outbox",
        hasAttachments = hasAttachment,
        hasBlockedImages = false,
        hasReferences = false,
        readReceipt = false,
        internalEmail = false,
        references = emptyList(),
    )
}
