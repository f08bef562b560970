/*
 * Serializable mailbox record; missing quota counts decode as zero and a missing plus flag as
 * false.
 */
package lv.inbox.v2.login.model

import kotlinx.serialization.Serializable

@Serializable
data class MailboxInfo(
    val email: String,
    val quota: Quota,
    val plus: Boolean = false,
) {
    @Serializable
    data class Quota(
        val used: Long = 0,
        val total: Long = 0,
    )
}
