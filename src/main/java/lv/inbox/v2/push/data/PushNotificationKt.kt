/*
 * Turns a push message's string key-value data into a PushNotification. The msguid value must be
 * present and numeric, while recent and unread become null when missing or not numeric. The
 * internal-mail flag is set when any accepted key spelling holds a truthy value.
 */
@file:JvmName("PushNotificationKt")

package lv.inbox.v2.push.data

// Support common key variants
private val INTERNAL_EMAIL_KEYS = listOf(
    "internalEmail",
    "internal_email",
    "internal",
    "isInternal",
    "is_internal"
)

fun mapArrayMapToPushNotification(arrayMap: Map<String, String>): PushNotification {
    return PushNotification(
        mailSubject = arrayMap["mailSubject"],
        msguid = arrayMap["msguid"]!!.toLong(),
        recent = arrayMap["recent"]?.toLongOrNull(),
        unread = arrayMap["unread"]?.toLongOrNull(),
        mailFrom = arrayMap["mailFrom"].toString(),
        email = arrayMap["email"].toString(),
        mailbox = arrayMap["mailbox"].toString(),
        message = arrayMap["message"],
        internalEmail = arrayMap.hasInternalEmailFlag()
    )
}

fun Map<String, String>.hasInternalEmailFlag(): Boolean =
    INTERNAL_EMAIL_KEYS.any { key -> isTruthyFlag(this[key]) }

/**
 * Trims and lowercases first, so " YES " counts as true, while null or "0" give false.
 */
private fun isTruthyFlag(raw: String?): Boolean = when (raw?.trim()?.lowercase()) {
    "1", "true", "y", "yes" -> true
    else -> false
}
