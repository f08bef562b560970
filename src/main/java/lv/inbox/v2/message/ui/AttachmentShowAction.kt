/*
 * Handles the show choice on the attachment sheet. It passes the remembered attachment, the
 * message and the context to the view model, then closes the sheet.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Attachment
import lv.inbox.v2.message.model.Message

internal class AttachmentShowAction(
    private val rememberedAttachment: MutableState<Attachment?>,
    private val messageViewModel: MessageViewModel,
    private val message: Message?,
    private val context: Context,
    private val showAttachmentSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val attachment = rememberedAttachment.value
        if (attachment != null) {
            messageViewModel.onAttachmentShowClickedByDownloadIt(attachment, message, context)
        }
        // The sheet closes even when no attachment was remembered.
        showAttachmentSheet.value = false
    }
}
