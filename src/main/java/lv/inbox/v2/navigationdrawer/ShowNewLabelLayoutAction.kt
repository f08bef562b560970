/*
 * A no-argument function object that writes true into the shared showNewLabelLayout state when
 * invoked.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.runtime.MutableState

private class ShowNewLabelLayoutAction(
    private val showNewLabelLayout: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNewLabelLayout.value = true
    }
}
