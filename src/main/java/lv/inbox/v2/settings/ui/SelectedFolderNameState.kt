/*
 * Each call returns a new nullable folder-name state that holds null until a name is assigned.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SelectedFolderNameState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
