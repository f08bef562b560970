package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates the initial visibility state of the user-label layout, hidden by default.
 */
internal object UserLabelLayoutVisibility : () -> MutableState<Boolean> {
    /**
     * Each call returns a new state object, so separate callers never share visibility.
     */
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
