/*
 * Each call creates a new boolean state that starts as false.
 */
package lv.inbox.v2.compose.ui.contact

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ContactListRowIsSelectedState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
