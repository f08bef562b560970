/*
 * Groups the list-scroll and loading flags with the list size into one signal.
 */
package lv.inbox.v2.messagelist.ui.screens

data class PaginationPrefetchSignal(
    val nearEnd: Boolean,
    val scrollInProgress: Boolean,
    val isLoading: Boolean,
    val isLoadingMore: Boolean,
    val endReached: Boolean,
    val listSize: Int,
)
