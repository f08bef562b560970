/*
 * Disposable-effect body that registers a lifecycle observer for ON_RESUME, which refreshes
 * account state and folder data, and returns a RemoveLifecycleObserver so the observer is detached
 * when the effect is disposed. The caller owns the wasResumed flag, which separates the first
 * resume from later ones, and selectedFolderForSync, which names the folder to act on after the
 * first.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.navigationdrawer.FolderListEvents

internal class HomeResumeRefresh(
    private val lifecycleOwner: LifecycleOwner,
    private val envelopeViewModel: EnvelopeListViewModel,
    private val folderViewModel: FolderViewModel,
    private val wasResumed: MutableState<Boolean>,
    private val selectedFolderForSync: State<String>,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override operator fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // On every resume refresh accounts and folders; the first resume only resets INBOX
        val observer =
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    envelopeViewModel.refreshAccountsState()
                    // wasResumed stays false only until the first resume sets it, so every later
                    // resume clears the selected folder instead of INBOX and also triggers
                    // loadFolders.
                    if (wasResumed.value) {
                        // The folder is read when the event fires, not when the effect is built,
                        // so the latest selection is used.
                        val currentFolder = selectedFolderForSync.value
                        folderViewModel.clearRecentForFolder(currentFolder)
                        folderViewModel.onTriggerFolderEvents(FolderListEvents.loadFolders)
                        folderViewModel.refreshFoldersForAllAccounts()
                    } else {
                        wasResumed.value = true
                        folderViewModel.clearRecentForFolder("INBOX")
                        folderViewModel.refreshFoldersForAllAccounts()
                    }
                }
            }
        lifecycleOwner.lifecycle.addObserver(observer)
        return RemoveLifecycleObserver(lifecycleOwner, observer)
    }
}
