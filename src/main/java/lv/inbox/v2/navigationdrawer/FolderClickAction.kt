/*
 * Binds one folder to a folder-click callback, so invoking it passes that folder on.
 */
package lv.inbox.v2.navigationdrawer

import lv.inbox.v2.folderlist.model.FolderModel

private class FolderClickAction(
    private val onFolderClick: (FolderModel) -> Unit,
    private val folder: FolderModel,
) : () -> Unit {
    override fun invoke() = onFolderClick(folder)
}
