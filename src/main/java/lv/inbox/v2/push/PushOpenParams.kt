/*
 * Holds one pushed message's uid, folder, account, subject, sender and action code.
 */
package lv.inbox.v2.push

data class PushOpenParams(
    val msguid: Long,
    val folderName: String,
    val account: String,
    val subject: String,
    val from: String,
    val action: Int
)
