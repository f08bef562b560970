/*
 * Push payload fields, where only msguid is a required number and internalEmail defaults to false.
 */
package lv.inbox.v2.push.data

data class PushNotification(
    val mailSubject: String?,
    val msguid: Long,
    val recent: Long?,
    val unread: Long?,
    val mailFrom: String,
    val email: String,
    val mailbox: String,
    val message: String?,
    val internalEmail: Boolean = false,
)
