package lv.inbox.v2.navigationdrawer

/** The folder list's events, as FolderViewModel.onTriggerFolderEvents handles them. */
sealed class FolderListEvents {
    object loadFolders : FolderListEvents()
    object refresh : FolderListEvents()
    object resetAndRefresh : FolderListEvents()
}
