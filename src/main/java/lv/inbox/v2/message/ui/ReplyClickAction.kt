/*
 * Function object for the reply option: clears the reply sheet flag, then hands the message
 * captured at construction to the reply callback.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.model.Message

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private class ReplyClickAction(
    private val onReplyClick: (Message) -> Unit,
    private val message: Message,
    private val showReplyBottomSheetDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReplyBottomSheetDelegate.value = false
        onReplyClick(message)
    }
}
