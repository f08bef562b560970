/*
 * Holds a numeric Status and an optional list of UserLabel items.
 */
package lv.inbox.v2.labels.data

import kotlinx.serialization.Serializable

/**
 * Missing Result becomes an empty list; explicit JSON null stays null.
 */
@Serializable
data class UserLabelList (
    val Status: Int,
    val Result: List<UserLabel>? = emptyList()
)
