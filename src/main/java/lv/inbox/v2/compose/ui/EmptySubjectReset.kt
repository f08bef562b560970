/*
 * Callback that clears a shared boolean state to false when called.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.MutableState

internal class EmptySubjectReset(
    private val emptySubject: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        emptySubject.value = false
    }
}
