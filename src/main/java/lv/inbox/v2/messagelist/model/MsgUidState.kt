/*
 * Serializable pair of highestmodseq and uidvalidity values, with highestmodseq annotated as the
 * Room primary key.
 */
package lv.inbox.v2.messagelist.model

import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
data class MsgUidState(@PrimaryKey val highestmodseq: Long,
                       val uidvalidity: Long)
