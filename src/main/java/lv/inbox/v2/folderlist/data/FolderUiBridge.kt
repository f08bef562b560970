package lv.inbox.v2.folderlist.data

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * One process-wide channel from the code that learns of folder changes to the view model that
 * shows them. Actions are not replayed: a collector sees only what is emitted after it starts.
 */
@Singleton
class FolderUiBridge @Inject constructor() {
    private val _actions = MutableSharedFlow<FolderUiAction>(extraBufferCapacity = 16)
    val actions: Flow<FolderUiAction> = _actions.asSharedFlow()

    suspend fun emit(action: FolderUiAction) {
        _actions.emit(action)
    }
}
