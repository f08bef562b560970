/*
 * Binds one folder to a click callback as a no-argument function, so invoking it passes that
 * folder on.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import lv.inbox.v2.folderlist.model.FolderModel

internal class FolderClickAction(
    private val onFolderCLick: (FolderModel) -> Unit,
    private val folder: FolderModel
) : () -> Unit {
    override fun invoke() {
        onFolderCLick(folder)
    }
}
