/*
 * Function object that opens the calendar subscription dialog by setting its shared visibility
 * state to true; repeated calls keep it true.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

internal class ShowCalendarSubscriptionDialog(
    private val showCalendarSubscriptionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCalendarSubscriptionDialog.value = true
    }
}
