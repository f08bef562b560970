/*
 * Search request body that defaults to folders ["ALL"] with important set to true.
 */
package lv.inbox.v2.messagelist.datasource.server

import kotlinx.serialization.Serializable

@Serializable
data class ImportantSearchSerializable(
    val folders: Array<String> = arrayOf("ALL"),
    val important: Boolean = true,
)
