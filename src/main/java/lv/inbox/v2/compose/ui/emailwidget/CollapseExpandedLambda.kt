package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.runtime.MutableState

/**
 * Collapses the suggestion dropdown by clearing its expanded state.
 * */
internal class CollapseExpandedLambda(
    private val expandedDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only ever clears the flag; nothing here reopens the dropdown.
     */
    override fun invoke() {
        expandedDelegate.value = false
    }
}
