/*
 * Requests more contacts from a no-argument callback by launching the suspend loader in the given
 * scope.
 */
package lv.inbox.v2.compose.ui.contact

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class BottomContactDialogLoadMore(
    private val scope: CoroutineScope,
    private val searchQuery: MutableState<String>,
    private val onLoadMoreContacts: suspend () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Loading is skipped while any search text is present, so paging happens only for the
        // unfiltered list.
        if (searchQuery.value.isEmpty()) {
            scope.launch {
                onLoadMoreContacts()
            }
        }
    }
}
