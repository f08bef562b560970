/*
 * Closes the purge confirmation dialog by clearing a shared visibility flag.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

/** Hides the purge-folder confirmation dialog. */
internal class HidePurgeDialogAction(
    private val showConfirmationDialogPurgeAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Composables that read this state recompose and drop the dialog.
        showConfirmationDialogPurgeAll.value = false
    }
}
