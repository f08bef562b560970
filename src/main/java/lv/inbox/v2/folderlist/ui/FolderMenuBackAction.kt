/*
 * A function object whose call forwards to the supplied onBackClick callback.
 */
package lv.inbox.v2.folderlist.ui

internal class FolderMenuBackAction(
    private val onBackClick: () -> Unit
) : () -> Unit {
    override fun invoke() = onBackClick()
}
