/*
 * A serializable payload with one field, a folder name, that kotlinx.serialization encodes and
 * decodes.
 */
package lv.inbox.v2.folderlist.model

import kotlinx.serialization.Serializable

@Serializable
data class FolderNotificationBlacklistRequest(
   val folder: String
)
