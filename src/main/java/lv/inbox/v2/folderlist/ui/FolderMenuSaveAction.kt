/*
 * A function object whose call forwards to the supplied onSaveFolder callback.
 */
package lv.inbox.v2.folderlist.ui

internal class FolderMenuSaveAction(
    private val onSaveFolder: () -> Unit
) : () -> Unit {
    override fun invoke() = onSaveFolder()
}
