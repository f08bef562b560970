/*
 * Compose screen state holding the attachments picked for feedback, empty by default.
 */
package lv.inbox.v2.feedback

import lv.inbox.v2.message.model.ComposeAttachment

data class AttachmentScreenState(
    val composeAttachment: MutableList<ComposeAttachment> = mutableListOf()
)
