/*
 * Sets the shared mark-as sheet flag to true on every call and never clears it.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private class ShowMarkAsSheetAction(
    private val showMarkAsSheetDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMarkAsSheetDelegate.value = true
    }
}
