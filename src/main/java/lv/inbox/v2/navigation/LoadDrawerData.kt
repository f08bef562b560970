/*
 * Starts the data loads the drawer uses (user data, server labels, local folders, mailbox info and
 * quota), each in its own coroutine in the receiving scope. They run concurrently, and the
 * function returns without waiting for any of them.
 */
package lv.inbox.v2.navigation

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.prefs.PrefsViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

internal fun CoroutineScope.loadDrawerData(
    userDataViewModel: UserDataViewModel,
    context: Context,
    labelsViewModel: LabelsViewModel,
    folderViewModel: FolderViewModel,
    authenticationViewModel: AuthenticationViewModel,
    userQuotaViewModel: PrefsViewModel,
) {
    // The order of these launches only sets their start order; each call finishes in its own time.
    launch {
        userDataViewModel.getUserDataFromLogin(context)
    }
    launch {
        labelsViewModel.getLabelsFromServer()
    }
    launch {
        folderViewModel.getLocalFolders()
    }
    launch {
        authenticationViewModel.loadMailBoxInfo()
    }
    launch {
        userQuotaViewModel.loadQuota()
    }
}
