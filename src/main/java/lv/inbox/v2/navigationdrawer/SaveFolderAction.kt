/*
 * Passes the folder String to savedFolder first and then sets showNewFolderLayout to false. If
 * savedFolder throws, the flag stays as it was.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.runtime.MutableState

private class SaveFolderAction(
    private val savedFolder: (String) -> Unit,
    private val showNewFolderLayout: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(it: String) {
        savedFolder(it)
        showNewFolderLayout.value = false
    }
}
