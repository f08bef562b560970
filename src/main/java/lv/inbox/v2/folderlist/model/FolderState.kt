/*
 * Serializable folder state; if highestmodseq or uidvalidity is missing from decoded input, it is
 * set to zero.
 */
package lv.inbox.v2.folderlist.model

import kotlinx.serialization.Serializable

@Serializable
data class FolderState(
   val highestmodseq: Long = 0,
   val uidvalidity: Long = 0,
)
