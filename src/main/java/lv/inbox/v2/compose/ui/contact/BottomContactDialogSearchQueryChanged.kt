/*
 * Copies each edit of the search field into the shared query state, replacing the previous text.
 */
package lv.inbox.v2.compose.ui.contact

import androidx.compose.runtime.MutableState

private class BottomContactDialogSearchQueryChanged(
    private val searchQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(query: String) {
        searchQuery.value = query
    }
}
