/*
 * Callable that sets the caller-owned showConfirmationDialogPurgeAll flag to true; it never resets
 * it.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

internal class ShowPurgeAllDialog(private val showConfirmationDialogPurgeAll: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showConfirmationDialogPurgeAll.value = true
    }
}
