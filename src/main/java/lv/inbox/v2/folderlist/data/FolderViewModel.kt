/*
 * Keeps the folder-list screen state for the active account and turns FolderInteractor flows into
 * updates of one Compose state object. Most operations collect a flow in viewModelScope, copy its
 * loading flag and data into folderListState, and on a status below 300 call loadFolders to reload
 * the list. Folder loads and creations also start getAllFoldersRecents, so recents follow each
 * list change. Actions from FolderUiBridge feed the same refresh paths. Only loadFolders and
 * updateFolder cancel their earlier collection; the other flows can run side by side and all write
 * the same state.
 */
package lv.inbox.v2.folderlist.data

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lv.inbox.v2.folderlist.datasource.local.FolderListState
import lv.inbox.v2.folderlist.model.AccountWithRecent
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.navigationdrawer.FolderListEvents
import lv.inbox.v2.outbox.data.OutboxDao

@HiltViewModel
class FolderViewModel @Inject constructor(
    private val folderInteractor: FolderInteractor,
    private val accountManagerSingleton: AccountManagerSingleton,
    private val folderUiBridge: FolderUiBridge,
    private val outboxDao: OutboxDao
) : ViewModel() {
    /**
     * The collector lives as long as the ViewModel, because viewModelScope is cancelled only when
     * the ViewModel is cleared.
     */
    init {
        // Listen for folder actions emitted through the UI bridge
        viewModelScope.launch {
            folderUiBridge.actions.collect { action ->
                when (action) {
                    is FolderUiAction.ReplaceFolders -> refreshFolders(action.items)
                    // A bridge action goes through the same diff and recents paths as a network
                    // load, so it publishes only real changes.
                    FolderUiAction.RecalculateRecents -> getAllFoldersRecents()
                }
            }
        }
    }

    /**
     * The single object the UI reads; every update assigns a new copy, so each field change must
     * go through copy and never mutate the old value.
     */
    val folderListState: MutableState<FolderListState> =
        mutableStateOf(FolderListState())
    /**
     * Lets updateFolder cancel its previous collection before starting a new one.
     */
    private var updateJob: Job? = null
    private var loadJob: Job? = null

    /**
     * Starts on the inbox; setActiveFolder is the only writer.
     */
    private val _activeFolder = MutableStateFlow<String>("INBOX")
    val activeFolder: StateFlow<String> = _activeFolder.asStateFlow()

    /**
     * Calling this with the current folder again leaves its recent count alone: going from "INBOX"
     * to "Sent" clears Sent's recents, but "Sent" to "Sent" does nothing.
     */
    fun setActiveFolder(folder: String) {
        val prev = _activeFolder.value
        _activeFolder.value = folder
        // If the active folder actually changed, clear its recent flag immediately
        if (prev != folder) clearRecentForFolder(folder)
    }

    fun onTriggerFolderEvents(event: FolderListEvents) {
        when (event) {
            // Both load events take the same path; with no active account they do nothing.
            FolderListEvents.loadFolders -> {
                val account = accountManagerSingleton.getActiveAccountOrNull()
                account?.let { loadFolders(it.name) }
            }
            FolderListEvents.refresh -> {
                val account = accountManagerSingleton.getActiveAccountOrNull()
                account?.let { loadFolders(it.name) }
            }
            // Unlike refresh, this first resets the state to its defaults, so the old list
            // disappears before the new one arrives.
            FolderListEvents.resetAndRefresh -> reloadFoldersForCurrentAccount()
        }
    }

    /**
     * Loads the active account's folders again without clearing what is shown.
     */
    fun refresh(context: Context) = onTriggerFolderEvents(FolderListEvents.refresh)

    /**
     * Each emission can write the state up to three times, and isLoadingMore ends false every
     * time. The job is not kept, so repeated calls collect in parallel.
     */
    fun getLocalFolders() {
        folderInteractor.getLocalFolders()
            .onEach { dataState ->
                folderListState.value = folderListState.value.copy(
                    isLoading = dataState.isLoading
                )
                dataState.data?.let { folders ->
                    folderListState.value = folderListState.value.copy(
                        folderList = folders
                    )
                }

                dataState.message?.let { message ->
                    Log.v("FolderList", message)
                }

                folderListState.value = folderListState.value.copy(
                    isLoadingMore = false
                )
            }.launchIn(viewModelScope)
    }

    /**
     * The new list replaces the old one directly, without the field diff that loadFolders uses.
     */
    fun updateFolder(folderName: String) {
        updateJob?.cancel()
        updateJob = folderInteractor.updateFolder(folderName)
            .onEach { dataState ->
                folderListState.value = folderListState.value.copy(
                    isLoading = dataState.isLoading
                )
                dataState.data?.let { folders ->
                    folderListState.value = folderListState.value.copy(
                        folderList = folders
                    )
                }

                folderListState.value = folderListState.value.copy(
                    isLoadingMore = false
                )
            }.launchIn(viewModelScope)
    }

    fun loadFolders(accountName: String) {
        // Like updateFolder, the previous collection is cancelled, so only the latest load
        // writes state.
        loadJob?.cancel()
        // The loading flag is written only when it differs, so an emission that keeps the same
        // flag leaves the state object untouched.
        loadJob = folderInteractor.execute(accountName)
            .onEach { dataState ->
                if (folderListState.value.isLoading != dataState.isLoading) {
                    folderListState.value = folderListState.value.copy(
                        isLoading = dataState.isLoading
                    )
                }
                dataState.data?.let { folders ->
                    // Diff-based refresh: the list is only replaced when something relevant changed
                    refreshFolders(folders)
                    // Load recents after folders are loaded
                    getAllFoldersRecents()
                }

                dataState.message?.let { message ->
                    Log.v("FolderList", message)
                }
                // The flag is reset only if it was set, which again avoids a needless state
                // assignment.
                if (folderListState.value.isLoadingMore) {
                    folderListState.value = folderListState.value.copy(
                        isLoadingMore = false
                    )
                }
            }.launchIn(viewModelScope)
    }

    fun reloadFoldersForCurrentAccount() {
        val account = accountManagerSingleton.getActiveAccountOrNull() ?: return
        folderListState.value = FolderListState()
        // loadFolders already fetches recents when its data arrives, so recents may be requested
        // twice here.
        loadFolders(account.name)
        getAllFoldersRecents()
    }

    fun refreshFoldersForAllAccounts() {
        // Runs in a coroutine so that recents are fetched only after the all-accounts refresh call
        // returns; folderList itself is not rewritten here.
        viewModelScope.launch {
            folderInteractor.refreshFoldersForAllAccounts()
            getAllFoldersRecents()
        }
    }

    fun getAllFoldersRecents() {
        // Load recents for all accounts; the folder list itself is left untouched.
        folderInteractor.getAllFoldersRecents()
            .onEach { dataState ->
                // Reflect loading state changes when they occur
                if (folderListState.value.isLoading != dataState.isLoading) {
                    folderListState.value = folderListState.value.copy(isLoading = dataState.isLoading)
                }
                dataState.data?.let { recents: List<AccountWithRecent> ->
                    // Only publish when the list actually changed
                    val old = folderListState.value.foldersRecents
                    // The check is positional. With old [(a,2),(b,0)] and new [(a,2),(b,1)] the
                    // sizes match, but the second pair differs, so changed is true. The same
                    // entries in a different order also count as a change.
                    val changed = old.size != recents.size || !old.zip(recents).all { (a, b) ->
                        a.account == b.account && a.recent == b.recent
                    }
                    if (changed) {
                        folderListState.value = folderListState.value.copy(
                            foldersRecents = recents
                        )
                    }
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Has no job tracking, so overlapping creations each write state as their emissions arrive.
     */
    fun createFolder(newFolderName: String) {
        folderInteractor.createFolder(newFolderName)
            .onEach { dataState ->
                folderListState.value = folderListState.value.copy(
                    isLoading = dataState.isLoading
                )
                dataState.data?.let { folders ->
                    // Diff-based refresh: the list is only replaced when something relevant changed
                    refreshFolders(folders)
                    // Load recents after folder created
                    getAllFoldersRecents()
                }

                dataState.message?.let { message ->
                    Log.v("FolderList", message)
                }

                folderListState.value = folderListState.value.copy(
                    isLoadingMore = false
                )
            }.launchIn(viewModelScope)
    }

    /**
     * Only fullname, unread, recent and pushEnabled are compared, pair by pair. If three folders
     * come back and only the second one's unread goes from 4 to 5, the list is replaced. If the
     * size matches and only other fields differ, the old list stays.
     */
    private fun refreshFolders(newFolders: List<FolderModel>) {
        val currentFolders = folderListState.value.folderList
        // A size change always replaces the list, so no field comparison is needed.
        if (currentFolders.size != newFolders.size) {
            // size changed, replace
            folderListState.value = folderListState.value.copy(folderList = newFolders)
        } else {
            // compare entries and update only if something relevant changed
            var hasChanged = false
            for ((old, new) in currentFolders.zip(newFolders)) {
                if (
                    old.fullname != new.fullname
                    || old.unread != new.unread
                    || old.recent != new.recent
                    || old.pushEnabled != new.pushEnabled
                ) {
                    hasChanged = true
                    break
                }
            }
            if (hasChanged) {
                folderListState.value = folderListState.value.copy(folderList = newFolders)
            }
        }
    }

    /**
     * The list shows push as off at once; the server reply can undo that.
     */
    fun turnOffNotificationToFolder(folderName: String) {
        // Locally reflect the change for instant feedback
        setPushEnabledLocally(folderName, false)

        folderInteractor.turnOffNotificationToFolder(folderName)
            .onEach { dataState ->
                folderListState.value = folderListState.value.copy(
                    isLoading = dataState.isLoading
                )
                // Revert local change if failed
                dataState.data?.let { result ->
                    if (result.status.value >= 300) {
                        setPushEnabledLocally(folderName, true)
                    }
                }
            }.launchIn(viewModelScope)
    }

    fun turnOnNotificationToFolder(folderName: String) {
        // Locally reflect the change for instant feedback
        setPushEnabledLocally(folderName, true)

        // This mirrors turnOffNotificationToFolder with the values swapped: it sets push on at
        // once and turns it off again on a status of 300 or more.
        folderInteractor.turnOnNotificationToFolder(folderName)
            .onEach { dataState ->
                folderListState.value = folderListState.value.copy(
                    isLoading = dataState.isLoading
                )
                // Revert local change if failed
                dataState.data?.let { result ->
                    if (result.status.value >= 300) {
                        setPushEnabledLocally(folderName, false)
                    }
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Folders are matched by fullname. An unknown name leaves every entry as it was, but a new
     * list is still published.
     */
    private fun setPushEnabledLocally(folderName: String, enabled: Boolean) {
        val current = folderListState.value.folderList
        val updated = current.map { f ->
            if (f.fullname == folderName) f.copy(pushEnabled = enabled) else f
        }
        folderListState.value = folderListState.value.copy(folderList = updated)
    }

    /**
     * Both register and unregister go through the same optimistic toggles, keyed by the folder's
     * fullname.
     */
    fun registerFolderForPushNotifications(folder: FolderModel) =
        turnOnNotificationToFolder(folder.fullname)

    fun unregisterFolderPushNotifications(folder: FolderModel) =
        turnOffNotificationToFolder(folder.fullname)

    /**
     * Empties the folder: the outbox locally, any other folder on the server.
     */
    fun clearDatabase(folderFullName: String) = purgeFolder(folderFullName)

    fun purgeFolder(folderFullName: String) {
        // An exact match on this name is purged locally; every other folder is purged on the
        // server.
        if (folderFullName == "INBOX/outbox") {
            // special case for outbox, just delete all outbox messages for current account
            val account = accountManagerSingleton.getActiveAccountOrNull() ?: return
            viewModelScope.launch {
                folderListState.value = folderListState.value.copy(isLoading = true)
                // The database delete runs on the IO dispatcher; the state writes around it stay
                // on the main scope.
                withContext(Dispatchers.IO) {
                    outboxDao.deleteOutboxForAccount(account.name)
                }
                folderListState.value = folderListState.value.copy(isLoading = false)
                // refresh folder list to update counts
               loadFolders(account.name)
            }
        } else {
            folderInteractor.purgeFolder(folderFullName)
                .onEach { dataState ->
                    folderListState.value = folderListState.value.copy(
                        isLoading = dataState.isLoading
                    )
                    dataState.data?.let { result ->
                        if (result.status.value < 300) {
                            // If the account was removed while the request ran, the reload is
                            // skipped.
                            val account = accountManagerSingleton.getActiveAccountOrNull() ?: return@let
                            // purge folder on the server was successful, reload folders
                            loadFolders(account.name)
                        }
                    }
                }.launchIn(viewModelScope)
        }
    }

    fun renameFolder(oldFolderFullName: String, newFolderName: String) {
       folderInteractor.renameFolder(oldFolderFullName, newFolderName)
           .onEach { dataState ->
               folderListState.value = folderListState.value.copy(
                   isLoading = dataState.isLoading
               )
               dataState.data?.let { result ->
                   if (result.status.value < 300) {
                       val account = accountManagerSingleton.getActiveAccountOrNull() ?: return@let
                       // rename folder on the server was successful, reload folders
                       loadFolders(account.name)
                   }
               }
           }.launchIn(viewModelScope)
    }

    fun deleteFolder(folderFullName: String) {
        folderInteractor.deleteFolder(folderFullName)
            .onEach { dataState ->
                folderListState.value = folderListState.value.copy(
                    isLoading = dataState.isLoading
                )
                dataState.data?.let { result ->
                    if (result.status.value < 300) {
                        val account = accountManagerSingleton.getActiveAccountOrNull() ?: return@let
                        // delete folder on the server was successful, reload folders
                        loadFolders(account.name)
                    }
                }
            }.launchIn(viewModelScope)
    }

    fun clearRecentForFolder(folderFullName: String) {
        // Optimistically reset UI: set recent=0 and republish folder list
        viewModelScope.launch {
            // The local reset to zero happens before the interactor call, so the badge clears even
            // while the server call is still pending.
            val current = folderListState.value.folderList
            val updated = current.map { f ->
                if (f.fullname == folderFullName) f.copy(recent = 0L) else f
            }
            folderListState.value = folderListState.value.copy(folderList = updated)
            // Clear the recents through the interactor, then refresh recents
            folderInteractor.clearRecentForFolder(folderFullName)
            // Runs after the interactor call returns inside the same coroutine, so the recents
            // fetched reflect the clear.
            getAllFoldersRecents()
        }
    }
}
