package lv.inbox.v2.compose.ui

import androidx.compose.runtime.Composable
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.ui.attachment.AttachmentRow

/**
 * The attachment list with its size line, shown once the message has an attachment.
 */
@Composable
fun AttachmentField(composeViewModel: ComposeViewModel) {
    if (composeViewModel.attachmentState.composeAttachment.isNotEmpty()) {
        AttachmentRow(composeViewModel = composeViewModel)
    }
}
