/*
 * A singleton factory that returns a new MutableState holding an empty string on every call.
 */
package lv.inbox.v2.folderlist.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FolderNameStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(value = "")
}
