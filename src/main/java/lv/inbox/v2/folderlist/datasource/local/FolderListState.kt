package lv.inbox.v2.folderlist.datasource.local

import lv.inbox.v2.folderlist.model.AccountWithRecent
import lv.inbox.v2.folderlist.model.FolderModel

/**
 * Immutable UI snapshot; change it with copy(). selectedFolder defaults to a blank FolderModel,
 * never null.
 */
data class FolderListState(
    val folderList: List<FolderModel> = emptyList(),
    val isLoadingMore: Boolean = false,
    val isLoading: Boolean = false,
    val selectedFolder: FolderModel = FolderModel(),
    val foldersRecents: List<AccountWithRecent> = emptyList())
