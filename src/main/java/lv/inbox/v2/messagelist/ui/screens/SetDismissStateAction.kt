/*
 * Callback that stores the given dismiss state in the shared reference, where the reset functions
 * read it.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.material.DismissState
import androidx.compose.runtime.MutableState

internal class SetDismissStateAction(
    private val dismissStateRef: MutableState<DismissState?>,
    private val dismissState: DismissState,
) : () -> Unit {
    override fun invoke() {
        dismissStateRef.value = dismissState
    }
}
