/*
 * Selects a folder's fullname, with the function's return type widened to Any.
 */
package lv.inbox.v2.navigationdrawer

import lv.inbox.v2.folderlist.model.FolderModel

private object FolderFullNameSelector2 : (FolderModel) -> Any {
    override fun invoke(folder: FolderModel) = folder.fullname
}
