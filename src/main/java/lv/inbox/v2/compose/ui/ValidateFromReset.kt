/*
 * Callback that resets a shared boolean state to false when called.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.MutableState

private class ValidateFromReset(
    private val validateFrom: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        validateFrom.value = false
    }
}
