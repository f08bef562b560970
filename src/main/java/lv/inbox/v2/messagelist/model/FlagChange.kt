/*
 * Serializable pairing of one message uid with its list of flag strings.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
data class FlagChange(
    val msguid: Long,
    val flags: List<String>
)
