/*
 * Text-change callback that writes each new value into newName, the state the folder-rename
 * confirm action reads.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

internal class RenameFolderNameChange(private val newName: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        newName.value = it
    }
}
