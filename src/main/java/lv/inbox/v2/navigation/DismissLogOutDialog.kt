/*
 * Callback that hides the log-out dialog by setting its shared visibility flag to false.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class DismissLogOutDialog(
    private val showLogOutDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowLogOutDialog(showLogOutDialog, false)
    }
}
