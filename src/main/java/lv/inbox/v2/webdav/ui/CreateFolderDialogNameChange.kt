/*
 * Text-change callback that writes each new value into folderName, the state the confirm action
 * reads.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

internal class CreateFolderDialogNameChange(private val folderName: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        folderName.value = it
    }
}
