/*
 * Kotlinx-serializable label search parameters; folders, limit, offset and subject fall back to
 * defaults when omitted.
 */
package lv.inbox.v2.labels.data

import kotlinx.serialization.Serializable

@Serializable
data class LabelAdvancedSearchSerializable (
    val type: String,
    val folders: Array<String> = arrayOf("ALL"),
    val label: String,
    val limit: Int = 100,
    val offset: Int = 0,
    val subject: String? = null
)
