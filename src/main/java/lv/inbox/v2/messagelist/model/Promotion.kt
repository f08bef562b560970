/*
 * Serializable promotion record; id and config decode as null when absent.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
data class Promotion(
    val id: String? = null,
    val config: String? = null,
)
