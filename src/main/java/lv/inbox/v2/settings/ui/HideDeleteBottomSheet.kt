/*
 * Callable that hides the delete sheet by clearing the shared showDeleteBottomSheet flag.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

internal class HideDeleteBottomSheet(private val showDeleteBottomSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteBottomSheet.value = false
    }
}
