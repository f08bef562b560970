/*
 * Applies a freshly loaded envelope list to the list state only if the active account still
 * matches the refresh target, then stops loading.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import lv.inbox.v2.messagelist.model.EnvelopeModel

private fun EnvelopeListViewModel.applySnapshot(
    trace: EnvelopeListViewModel.RefreshTrace,
    source: String,
    folderName: String?,
    previousList: List<EnvelopeModel>,
    targetAccountName: String,
    list: List<EnvelopeModel>
) {
    val current = envelopeListState.value
    // Data for an account that is no longer active is dropped, so every state field stays as it
    // was, including isLoading.
    if (current.activeAccount?.name != targetAccountName) {
        Log.w("EnvelopeVM", "refresh#${trace.id}: skipping stale data for $targetAccountName")
        return
    }

    if (list.isEmpty()) {
        // No envelopes: clear the list and stop the loading indicators.
        _envelopeListState.value = current.copy(
            envelopeList = emptyList(),
            isLoading = false
        )
    } else {
        // With previous uids {1,2} and new uids {1,2,3}, this gives true, while an empty previous
        // list never asks for a scroll.
        val hasNewMails = previousList.isNotEmpty() &&
            previousList.map { it.msguid }.toSet().let { prev ->
                list.any { it.msguid !in prev }
            }
        _envelopeListState.value = current.copy(
            isLoading = false,
            envelopeList = list,
            shouldScrollToTop = hasNewMails || current.shouldScrollToTop
        )
    }
}
