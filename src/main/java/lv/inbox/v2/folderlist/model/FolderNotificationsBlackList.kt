/*
 * A serializable record that pairs an email and device id with FolderModel values keyed by string.
 */
package lv.inbox.v2.folderlist.model

import kotlinx.serialization.Serializable

@Serializable
data class FolderNotificationsBlackList (
   val email: String,
   val deviceId: String,
   val folders: Map<String, FolderModel>
)
