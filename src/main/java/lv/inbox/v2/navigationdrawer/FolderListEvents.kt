package lv.inbox.v2.navigationdrawer

/**
 * What the drawer asks of the folder list: load the active account's folders, load them again
 * keeping what is shown, or clear the list first and then load.
 */
sealed class FolderListEvents {
    object loadFolders : FolderListEvents()
    object refresh : FolderListEvents()
    object resetAndRefresh : FolderListEvents()
}
