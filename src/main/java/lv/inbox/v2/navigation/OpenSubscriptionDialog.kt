/*
 * Callback that shows the subscription dialog by setting its shared visibility flag to true.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class OpenSubscriptionDialog(
    private val showSubscriptionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowSubscriptionDialog(showSubscriptionDialog, true)
    }
}
