/*
 * Function object for the forward option: clears the reply sheet flag, then hands the message
 * captured at construction to the forward callback.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.model.Message

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private class ForwardClickAction(
    private val onForwardClick: (Message) -> Unit,
    private val message: Message,
    private val showReplyBottomSheetDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReplyBottomSheetDelegate.value = false
        onForwardClick(message)
    }
}
