@file:JvmName("OutboxModelKt")

package lv.inbox.v2.outbox.model

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.Envelope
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
    // the email deletes.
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
        flags = listOfNotNull(Envelope.flagbitsToString[Envelope.BIT_FLAG_SEEN]),
        folder = "INBOX/outbox",
        hasAttachments = hasAttachment,
        hasBlockedImages = false,
        hasReferences = false,
        readReceipt = false,
        internalEmail = false,
        references = emptyList(),
    )
}
