/*
 * Serializable pair holding an account string and its recent value as a Long.
 */
package lv.inbox.v2.folderlist.model

import kotlinx.serialization.Serializable

@Serializable
data class AccountWithRecent(val account: String, val recent: Long)
