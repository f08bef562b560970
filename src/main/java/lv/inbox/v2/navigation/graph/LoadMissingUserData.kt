/*
 * Suspend effect body that calls getUserDataFromLogin when the signed-in account's user-data flow
 * currently holds null.
 */
package lv.inbox.v2.navigation.graph

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

internal class LoadMissingUserData(
    private val authenticationViewModel: AuthenticationViewModel,
    private val userDataViewModel: UserDataViewModel,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // With no account there is nothing to look up, so the method returns without calling
        // userDataViewModel.
        val account = authenticationViewModel.account ?: return
        val userFlow = userDataViewModel.getUserDataFlow(account, context)
        if (userFlow.value == null) {
            userDataViewModel.getUserDataFromLogin(context)
        }
    }
}
