/*
 * A no-argument function object that writes false into the shared showNewFolderLayout state each
 * time it is called.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.runtime.MutableState

private class HideNewFolderLayoutAction(
    private val showNewFolderLayout: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNewFolderLayout.value = false
    }
}
