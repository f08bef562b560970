/*
 * Marks the envelope list as loading and keeps every other state field.
 */
package lv.inbox.v2.messagelist.data

private fun EnvelopeListViewModel.startRefreshing() {
    _envelopeListState.value = envelopeListState.value.copy(isLoading = true)
}
