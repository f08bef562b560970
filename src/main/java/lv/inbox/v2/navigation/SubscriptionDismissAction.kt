/*
 * Dismiss handler for the subscription dialog: it clears the dialog's visibility flag first, then
 * asks the user data view model to reload from login with the stored context.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.userdata.data.UserDataViewModel

/** Dismisses the subscription dialog and refreshes user data from login. */
private class SubscriptionDismissAction(
    private val userDataViewModel: UserDataViewModel,
    private val context: Context,
    private val showSubscriptionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSubscriptionDialog.value = false
        userDataViewModel.getUserDataFromLogin(context)
    }
}
