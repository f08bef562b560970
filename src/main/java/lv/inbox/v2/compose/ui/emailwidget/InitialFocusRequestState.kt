/*
 * Invoking this singleton function object creates a new MutableState<Boolean> that starts as
 * false.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InitialFocusRequestState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
