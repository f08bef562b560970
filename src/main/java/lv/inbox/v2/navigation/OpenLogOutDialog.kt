/*
 * Callback that shows the log-out dialog by setting its shared visibility flag to true.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class OpenLogOutDialog(
    private val showLogOutDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowLogOutDialog(showLogOutDialog, true)
    }
}
