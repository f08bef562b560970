/*
 * Invoking this object makes a new nullable Boolean Compose state that starts at null, one per
 * call.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object LastIsSigFirstState : () -> MutableState<Boolean?> {
    override fun invoke(): MutableState<Boolean?> = mutableStateOf(null)
}
