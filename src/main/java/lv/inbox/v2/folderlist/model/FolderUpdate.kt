/*
 * Serializable payload that carries only a folder name for an update.
 */
package lv.inbox.v2.folderlist.model

import kotlinx.serialization.Serializable

@Serializable
data class FolderUpdate(
    val name: String,
)
