/*
 * Serializable change set in which vanished may be absent but flagChanges must be present.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
data class Delta(
    val vanished: Vanished? = null,
    val flagChanges: List<FlagChange>
)
