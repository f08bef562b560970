/*
 * Fills the envelope list for an account and folder from the database only, reading page 0 with no
 * network call. The read runs on the caller's dispatcher, and state changes on the main dispatcher
 * only if the account is still active. A non-empty result sets the list and page and ends loading;
 * an empty result or a failure clears the list and leaves loading on. consecutiveDupPages is reset
 * whenever state is applied.
 */
package lv.inbox.v2.messagelist.data

import android.accounts.Account
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads page 0 directly from DB (no network).
 */
internal suspend fun EnvelopeListViewModel.initialLoadData(account: Account, folderName: String) {
    Log.d(
        "EnvelopeVM",
        "initialLoadData: loading from DB for ${account.name}"
    )

    try {
        val dbEnvelopes =
            envelopeInteractor.getEnvelopesFromDbOnly(
                100,
                0,
                folderName,
                account.name
            )

        withContext(Dispatchers.Main) {
            // Guards against an account switch during the read; a different or null active account
            // discards the result.
            if (envelopeListState.value.activeAccount?.name != account.name) {
                Log.w(
                    "EnvelopeVM",
                    "initialLoadData: skipping stale DB result for ${account.name}"
                )
                return@withContext
            }

            // For example, 250 envelopes give (250 + 99) / 100 = 3, so page is set to 3.
            if (dbEnvelopes.isNotEmpty()) {
                // Number of 100-envelope pages covered by the DB result
                val hydratedPage = (dbEnvelopes.size + 99) / 100
                Log.d(
                    "EnvelopeVM",
                    "initialLoadData: loaded ${dbEnvelopes.size} envelopes from DB, hydratedPage=$hydratedPage"
                )
                _envelopeListState.value =
                    envelopeListState.value.copy(
                        isLoading = false,
                        page = hydratedPage,
                        envelopeList = dbEnvelopes
                    )
                consecutiveDupPages = 0
            } else {
                // No DB data: empty list, still loading
                consecutiveDupPages = 0
                _envelopeListState.value =
                    envelopeListState.value.copy(
                        isLoading = true,
                        page = 0,
                        envelopeList = emptyList()
                    )
            }
        }
    } catch (e: Exception) {
        Log.e("EnvelopeVM", "initialLoadData: error loading from DB", e)
        withContext(Dispatchers.Main) {
            // Same account check as the success path, so a failure for a previous account leaves
            // the current list alone.
            if (envelopeListState.value.activeAccount?.name == account.name) {
                consecutiveDupPages = 0
                _envelopeListState.value =
                    envelopeListState.value.copy(
                        isLoading = true,
                        page = 0,
                        envelopeList = emptyList()
                    )
            }
        }
    }
}
