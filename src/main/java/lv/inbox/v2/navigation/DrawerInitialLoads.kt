/*
 * Launches the startup loads behind the drawer in the receiver scope: user data, labels, local
 * folders, mailbox info, quota, restoring active WebDAV uploads and, given an account, outbox
 * observation. The function returns without waiting, and each load is a child of that scope, so
 * cancelling the scope cancels any load still running.
 */
package lv.inbox.v2.navigation

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.navigation.graph.LoadLabelsLambda
import lv.inbox.v2.navigation.graph.LoadLocalFoldersLambda
import lv.inbox.v2.navigation.graph.LoadUserDataLambda
import lv.inbox.v2.prefs.PrefsViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

// Starts each initial drawer load in its own coroutine so they run independently.
internal fun CoroutineScope.startDrawerInitialLoads(
    authenticationViewModel: AuthenticationViewModel,
    userDataViewModel: UserDataViewModel,
    context: Context,
    labelsViewModel: LabelsViewModel,
    folderViewModel: FolderViewModel,
    userQuotaViewModel: PrefsViewModel,
    webDavViewModel: WebDavViewModel,
    envelopeViewModel: EnvelopeListViewModel,
) {
    // Builds the load lambda and then invokes it at once with the trailing ().
    launch { LoadUserDataLambda(userDataViewModel, context)() }
    launch { LoadLabelsLambda(labelsViewModel)() }
    launch { LoadLocalFoldersLambda(folderViewModel)() }
    launch { authenticationViewModel.loadMailBoxInfo() }
    launch { userQuotaViewModel.loadQuota() }
    launch { webDavViewModel.restoreActiveUploads() }
    // Outbox observation needs the account name, so it is skipped when no account is set.
    authenticationViewModel.account?.let { acc ->
        launch { envelopeViewModel.startObserveOutbox(acc.name) }
    }
}
