/*
 * Sets the shared more-menu flag to true on every call and never clears it.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private class ShowMoreMenuAction(
    private val showMoreMenuDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMoreMenuDelegate.value = true
    }
}
