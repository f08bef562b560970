/*
 * Opens the folder selection sheet by setting its shared visibility flag to true.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

internal class ShowFolderSelectionAction(
    private val showFolderSelectionSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFolderSelectionSheet.value = true
    }
}
