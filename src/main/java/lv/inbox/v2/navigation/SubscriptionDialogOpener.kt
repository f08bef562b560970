package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

/**
 * Click handler that opens the subscription dialog by flipping [showSubscriptionDialog] to true.
 */
private class SubscriptionDialogOpener(
    private val showSubscriptionDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * This handler only ever sets the flag to true and never closes the dialog.
     */
    override fun invoke() {
        showSubscriptionDialog.value = true
    }
}
