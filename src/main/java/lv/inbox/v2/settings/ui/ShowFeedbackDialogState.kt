/*
 * Each call returns a new feedback dialog flag that starts as false, so the dialog begins hidden.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShowFeedbackDialogState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
