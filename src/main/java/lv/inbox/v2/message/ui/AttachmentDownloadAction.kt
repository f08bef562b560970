/*
 * Handles the download choice on the attachment sheet. It reads the attachment remembered by
 * AttachmentSelectedAction, asks the view model to download it with the message's folder and
 * msguid, and then closes the sheet.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Attachment
import lv.inbox.v2.message.model.Message

internal class AttachmentDownloadAction(
    private val rememberedAttachment: MutableState<Attachment?>,
    private val messageViewModel: MessageViewModel,
    private val context: Context,
    private val message: Message?,
    private val showAttachmentSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val attachment = rememberedAttachment.value
        if (attachment != null) {
            // Fall back to a generated file name when the attachment has none
            val name = (attachment.name ?: "file_${attachment.id}").ifEmpty { "file_${attachment.id}" }
            val href = attachment.href
            // With no href, nothing is downloaded and no error is shown.
            if (href != null) {
                messageViewModel.downloadAttachmentWithDMToPublic(
                    context,
                    message?.folder,
                    message?.msguid,
                    href,
                    name,
                    attachment.mime,
                )
            }
        }
        // The sheet closes even when no attachment is remembered or the download was skipped.
        showAttachmentSheet.value = false
    }
}
