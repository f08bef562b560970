/*
 * Handles an attachment click by remembering that attachment in state, then raising the flag that
 * shows the attachment sheet.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.model.Attachment

private class AttachmentClickCallback(
    private val rememberedAttachment: MutableState<Attachment?>,
    private val showAttachmentSheetDelegate: MutableState<Boolean>,
) : (Attachment) -> Unit {
    override fun invoke(attachment: Attachment) {
        rememberedAttachment.value = attachment
        showAttachmentSheetDelegate.value = true
    }
}
