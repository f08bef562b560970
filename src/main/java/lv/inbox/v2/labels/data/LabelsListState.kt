/*
 * Immutable label-list state holding the loaded labels plus loading and searching flags.
 */
package lv.inbox.v2.labels.data

data class LabelsListState(
    val isLoading: Boolean = false,
    val labelList: List<UserLabel> = emptyList(),
    val isSearching: Boolean = false
)
