/*
 * Callback that refreshes per-account data after a switch: it clears labels, resets the active
 * folder, sends the switch event for the envelope list, then reloads labels and quota.
 */
package lv.inbox.v2.navigation

import android.accounts.Account
import androidx.compose.runtime.State

import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListEvents
import lv.inbox.v2.prefs.PrefsViewModel

internal class SwitchAccountSync(
    private val labelsViewModel: LabelsViewModel,
    private val folderViewModel: FolderViewModel,
    private val envelopeViewModel: EnvelopeListViewModel,
    private val account: Account,
    private val userQuotaViewModel: PrefsViewModel,
    private val selectedFolderForSync: State<String>,
) : () -> Unit {
    override fun invoke() {
        // Old labels are cleared before the fetch at the end.
        labelsViewModel.clearLabels()
        folderViewModel.setActiveFolder("INBOX")
        // The folder name is read from the state at call time, not when this object was built.
        envelopeViewModel.onTriggerEnvelopeEvents(
            event = EnvelopeListEvents.OnSwitchAccount(account),
            folderName = selectedFolderForSync.value
        )
        labelsViewModel.getLabelsFromServer()
        userQuotaViewModel.loadQuota()
    }
}
