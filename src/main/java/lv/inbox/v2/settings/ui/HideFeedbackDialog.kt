/*
 * When invoked, sets the feedback dialog flag back to false, undoing what showFeedbackAndClose
 * sets to true.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

private class HideFeedbackDialog(
    private val showFeedbackDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFeedbackDialog.value = false
    }
}
