/*
 * Uses a folder's hashCode as its key, so equal folders share a key.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import lv.inbox.v2.folderlist.model.FolderModel

internal object FolderContentKey : (FolderModel) -> Any {
    override fun invoke(it: FolderModel) = it.hashCode()
}
