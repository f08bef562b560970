/*
 * Tracks which folders from a fixed list are selected, exposing the set as a StateFlow; every
 * change copies the current set, passes one folder to addOrRemove and writes the copy back under a
 * mutex.
 */
package lv.inbox.v2.welcome.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lv.inbox.v2.folderlist.model.FolderModel

class FolderSelectionData(val folderList: List<FolderModel>) {
    private val _selectedFolders = MutableStateFlow<Set<FolderModel>>(emptySet())
    val selectedFolders: StateFlow<Set<FolderModel>> = _selectedFolders
    private val mutex = Mutex()

    /**
     * Sends each push-enabled folder through folderSelection separately, locking once per folder,
     * so a second call passes those folders to addOrRemove again.
     */
    suspend fun addToSelection() {
        this.folderList.forEach { folder ->
            if (folder.pushEnabled) folderSelection(folder)
        }
    }

    suspend fun folderSelection(contact: FolderModel) {
        mutex.withLock {
            _selectedFolders.value = with(_selectedFolders.value.toMutableSet()) {
                addOrRemove(contact)
                this
            }
        }
    }
}
