/*
 * Serializable reply pairing an integer Status with a UserLabel Result.
 */
package lv.inbox.v2.labels.data

import kotlinx.serialization.Serializable

@Serializable
data class UserLabelSaveResponse(
    val Status: Int,
    val Result: UserLabel
)
