/*
 * Callback that starts an account switch by committing pending message deletions, passing
 * commitPendingDeletions a SwitchAccountSync that holds the chosen account and the view models to
 * refresh as its follow-up step.
 */
package lv.inbox.v2.navigation

import android.accounts.Account
import android.content.Context
import androidx.compose.runtime.State

import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.prefs.PrefsViewModel

internal class SwitchAccount(
    private val envelopeViewModel: EnvelopeListViewModel,
    private val context: Context,
    private val labelsViewModel: LabelsViewModel,
    private val folderViewModel: FolderViewModel,
    private val userQuotaViewModel: PrefsViewModel,
    private val selectedFolderForSync: State<String>,
) : (Account) -> Unit {
    override fun invoke(account: Account) {
        // The refresh work is wrapped in a callback rather than run here, so when it runs is
        // decided by commitPendingDeletions.
        envelopeViewModel.commitPendingDeletions(
            context,
            SwitchAccountSync(
                labelsViewModel = labelsViewModel,
                folderViewModel = folderViewModel,
                envelopeViewModel = envelopeViewModel,
                account = account,
                userQuotaViewModel = userQuotaViewModel,
                selectedFolderForSync = selectedFolderForSync,
            )
        )
    }
}
