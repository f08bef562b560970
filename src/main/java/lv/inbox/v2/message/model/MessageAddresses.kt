/*
 * Renders an address as printable text, falling back to the bare address on a null result. Flags a
 * message outside INBOX/spam whose attributes include blacklisted.
 */
package lv.inbox.v2.message.model

import lv.inbox.v2.messagelist.model.EmailAddress

fun toMailPrintableAddress(emailAddress: EmailAddress): String =
    InternetAddress(getAddress(emailAddress), emailAddress.personal).toUnicodeString() ?: getAddress(emailAddress)

fun getAddress(emailAddress: EmailAddress): String = emailAddress.address

fun isSpamMessage(message: Message): Boolean =
    message.folder != "INBOX/spam" && message.attributes.contains("blacklisted")
