/*
 * Records which attachment was tapped and opens the attachment sheet. The download and show
 * actions later read this same remembered value.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.model.Attachment

internal class AttachmentSelectedAction(
    private val rememberedAttachment: MutableState<Attachment?>,
    private val showAttachmentSheet: MutableState<Boolean>,
) : (Attachment) -> Unit {
    override fun invoke(it: Attachment) {
        rememberedAttachment.value = it
        showAttachmentSheet.value = true
    }
}
