/*
 * Serializable pair of an address string and an optional personal value that defaults to null.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailAddress(
    val address: String,
    val personal: String? = null

)
