/*
 * Passes the given context to the user data view model so it reloads the user data from login.
 */
package lv.inbox.v2.navigation

import android.content.Context
import lv.inbox.v2.userdata.data.UserDataViewModel

/** Refreshes user data from login. */
private suspend fun refreshUserData(userDataViewModel: UserDataViewModel, context: Context) {
    userDataViewModel.getUserDataFromLogin(context)
}
