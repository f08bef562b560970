/*
 * Function object that closes the calendar subscription dialog by setting its shared visibility
 * state to false; extra calls leave it false.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

internal class HideCalendarSubscriptionDialog(
    private val showCalendarSubscriptionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCalendarSubscriptionDialog.value = false
    }
}
