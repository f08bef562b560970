/*
 * A callback that clears the validateFrom flag by setting it to false.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.MutableState

private class ComposableLayoutValidateFromReset(private val validateFrom: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        validateFrom.value = false
    }
}
