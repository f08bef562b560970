/*
 * Callable that sets the caller-owned showRenameBottomSheet flag to true; it never resets it.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

internal class ShowRenameBottomSheet(private val showRenameBottomSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showRenameBottomSheet.value = true
    }
}
