/*
 * Function object for the reply-all option: clears the reply sheet flag, then hands the message
 * captured at construction to the reply-all callback.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.model.Message

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private class ReplyAllClickAction(
    private val onReplyAllClick: (Message) -> Unit,
    private val message: Message,
    private val showReplyBottomSheetDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReplyBottomSheetDelegate.value = false
        onReplyAllClick(message)
    }
}
