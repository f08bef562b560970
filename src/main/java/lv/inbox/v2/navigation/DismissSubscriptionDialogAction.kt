/*
 * Callable dismiss handler for the subscription dialog that first hides the dialog by clearing the
 * shared flag, then requests user data again from login.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.userdata.data.UserDataViewModel

private class DismissSubscriptionDialogAction(
    private val userDataViewModel: UserDataViewModel,
    private val context: Context,
    private val showSubscriptionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSubscriptionDialog.value = false
        userDataViewModel.getUserDataFromLogin(context)
    }
}
