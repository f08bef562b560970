/*
 * Applies each result of an account-switch fetch to the envelope list state, but only while that
 * account is still the active one. Data is deduplicated by msguid against the current list,
 * merged, sorted newest first and marked as page 1. Empty data or an error only ends loading, and
 * loading emissions change nothing.
 */
package lv.inbox.v2.messagelist.data

import android.accounts.Account
import android.util.Log
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState

internal class SwitchAccountCollector(
    private val viewModel: EnvelopeListViewModel,
    private val account: Account
) {
    suspend operator fun invoke(state: DataState<List<EnvelopeModel>>) {
        val currentActive = viewModel.envelopeListState.value.activeAccount
        // Accounts are compared by name, so after a later switch this collector drops results
        // meant for the earlier account.
        if (currentActive?.name != account.name) {
            Log.w("EnvelopeVM", "switchAccount: SKIPPING stale emission — target=${account.name} but active=${currentActive?.name}")
            return
        }
        val list = state.data
        when {
            state.isLoading -> {
                // Loading emissions leave the state untouched.
            }
            list != null -> {
                if (list.isNotEmpty()) {
                    // With current uids {1,2} and incoming {2,3}, only 3 is kept, so the merged
                    // list holds 1, 2 and 3 with no duplicate.
                    val existingUids = viewModel.envelopeListState.value.envelopeList.map { it.msguid }.toSet()
                    val dedupedNew = list.filterNot { it.msguid in existingUids }
                    val merged = (viewModel.envelopeListState.value.envelopeList + dedupedNew)
                        .sortedWith(ReceivedDateDescendingComparator<EnvelopeModel>())
                    viewModel._envelopeListState.value = viewModel.envelopeListState.value.copy(
                        isLoading = false,
                        page = 1,
                        envelopeList = merged
                    )
                    viewModel.consecutiveDupPages = 0
                } else {
                    Log.w("EnvelopeVM", "switchAccount: execute returned EMPTY data for ${account.name}")
                    viewModel._envelopeListState.value = viewModel.envelopeListState.value.copy(
                        isLoading = false
                    )
                }
            }
            // The data check comes first, so a state with both data and a message counts as data.
            // A state with neither matches no branch and is ignored.
            state.message != null -> {
                Log.e("EnvelopeVM", "switchAccount: execute ERROR ${state.message} for ${account.name}")
                viewModel._envelopeListState.value = viewModel.envelopeListState.value.copy(isLoading = false)
            }
        }
    }
}
