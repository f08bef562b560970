/*
 * Sets the shared reply sheet flag to true, while the reply, reply-all and forward actions clear
 * it.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private class ShowReplySheetAction(
    private val showReplyBottomSheetDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReplyBottomSheetDelegate.value = true
    }
}
