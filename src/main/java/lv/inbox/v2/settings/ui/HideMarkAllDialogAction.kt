/*
 * Closes the mark-all confirmation dialog by clearing a shared visibility flag.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

/** Hides the mark-all-as-read confirmation dialog. */
internal class HideMarkAllDialogAction(
    private val showConfirmationDialogMarkAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Composables that read this state recompose and drop the dialog.
        showConfirmationDialogMarkAll.value = false
    }
}
