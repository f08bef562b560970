/*
 * Serializable record of an EML attachment's hashId, with optional name and size that are null
 * when omitted.
 */
package lv.inbox.v2.message.model

import kotlinx.serialization.Serializable

@Serializable
data class EmlAttachment(
    val hashId: String,
    val name: String? = null,
    val size: Long? = null,
)
