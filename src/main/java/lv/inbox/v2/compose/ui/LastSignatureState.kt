/*
 * Invoking this object makes a new nullable String Compose state that starts at null, one per
 * call.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object LastSignatureState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
