/*
 * Clears the search by writing an empty string into the shared query state.
 */
package lv.inbox.v2.compose.ui.contact

import androidx.compose.runtime.MutableState

private class BottomContactDialogClearSearch(
    private val searchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        searchQuery.value = ""
    }
}
