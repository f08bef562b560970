/*
 * Callable that sets the caller-owned showConfirmationDialogMarkAll flag to true; it never resets
 * it.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

internal class ShowMarkAllDialog(private val showConfirmationDialogMarkAll: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showConfirmationDialogMarkAll.value = true
    }
}
