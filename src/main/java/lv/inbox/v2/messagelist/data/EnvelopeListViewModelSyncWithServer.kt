package lv.inbox.v2.messagelist.data

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext
import lv.inbox.v2.messagelist.util.DataState
import timber.log.Timber

/**
 * Syncs the given (account, folder) with the server, then re-reads the envelope list
 * from the local DB and publishes it to the list state.
 */
internal suspend fun EnvelopeListViewModel.syncWithServerIfNeededJob(
    accountName: String,
    folderName: String
) {
    // Per-folder sync coordination. Prevents concurrent syncs from racing on the
    // same (account, folder). Different (account, folder) pairs still run in parallel.
    val syncKey = "$accountName:$folderName"
    // putIfAbsent checks and inserts in one step, so only one caller per key gets past here.
    // Returning before the try keeps the finally from removing a key that a running sync still
    // holds.
    if (activeSyncKeys.putIfAbsent(syncKey, true) != null) {
        Timber.d("syncWithServerIfNeeded: SKIPPING duplicate sync for $syncKey")
        return
    }

    Timber.d("syncWithServerIfNeeded: START folder=$folderName, account=$accountName")
    try {
    // Sync is skipped only when both tokens are missing. Either one is enough to proceed.
    if (accountManagerSingleton.getAuthToken().isNullOrEmpty() &&
        accountManagerSingleton.getActiveRefreshToken().isNullOrEmpty()
    ) {
        Log.w("EnvelopeVM", "syncWithServerIfNeeded: NO TOKENS for $accountName, skipping sync")
        _envelopeListState.value = envelopeListState.value.copy(
            isLoading = false,
            endOfPaginationReached = false
        )
        return
    }
    envelopeInteractor.updateEnvelopeListDatabase(accountName, folderName)
        .catch { e ->
            Log.e("EnvelopeVM", "syncWithServerIfNeeded: CATCH for $accountName: ${e.message}")
            // Turns an upstream failure into a message-only DataState so collect takes the error
            // branch. Exceptions thrown inside collect reach the outer catch instead.
            emit(DataState(message = e.message))
        }
        .collect { dataState ->
            // Stale-emission guard (critical for multi-account).
            val currentActiveAcct = envelopeListState.value.activeAccount?.name
            val currentActiveFld = activeFolder.value
            // The active account and folder are read again at each emission because the user may
            // switch while the sync runs. Results for a pair no longer on screen are dropped.
            if (currentActiveAcct != accountName || currentActiveFld != folderName) {
                Log.w("EnvelopeVM", "syncWithServerIfNeeded: SKIPPING stale emission \u2014 target=$accountName/$folderName but active=$currentActiveAcct/$currentActiveFld")
                return@collect
            }

            if (dataState.data != null) {
                Timber.d("syncWithServerIfNeeded: DATA ${dataState.data.size} envelopes for $accountName, currentListSize=${envelopeListState.value.envelopeList.size}")
                val onScreenKeys = envelopeListState.value.envelopeList
                    .map { it.msguid }
                    .toSet()
                // Read at least 100 rows, and never fewer than what is on screen or
                // what the sync just delivered.
                val readWindow = maxOf(
                    envelopeListState.value.envelopeList.size,
                    dataState.data.size,
                    100
                )
                // With 250 rows on screen and 40 delivered, this reads 250 rows. With 30 and 40,
                // it reads 100.
                val updatedEnvelopeList = withContext(Dispatchers.IO) {
                    envelopeInteractor.getEnvelopesFromDbOnly(
                        limit = readWindow,
                        offset = 0,
                        folderName = folderName,
                        accountName = accountName
                    )
                }

                // Only unseen msguids count, so removals alone never request a scroll to top.
                val hasNewEnvelopes = updatedEnvelopeList.any {
                    it.msguid !in onScreenKeys
                }

                // Derive the current page from the fresh list size (pages of 100).
                if (updatedEnvelopeList.isNotEmpty()) {
                    // Integer division: 250 rows gives page 2, and 99 rows gives page 0.
                    val page = updatedEnvelopeList.size / 100
                    Timber.d("syncWithServerIfNeeded: refreshed list size=${updatedEnvelopeList.size}, hydratedPage=$page, hasNew=$hasNewEnvelopes, account=$accountName")
                    _envelopeListState.value = envelopeListState.value.copy(
                        isLoading = false,
                        page = page,
                        envelopeList = updatedEnvelopeList,
                        endOfPaginationReached = false,
                        // Scroll to the top when new envelopes arrived; keep a pending request.
                        shouldScrollToTop = hasNewEnvelopes || envelopeListState.value.shouldScrollToTop
                    )
                    // Sync produced fresh data — reset the duplicate-page counter so
                    // pagination is allowed again.
                    consecutiveDupPages = 0
                } else {
                    Timber.d("syncWithServerIfNeeded: empty refreshed list for $accountName")
                    _envelopeListState.value = envelopeListState.value.copy(
                        isLoading = false,
                        envelopeList = emptyList(),
                        isLoadingMore = false,
                        endOfPaginationReached = false
                    )
                }
            } else if (dataState.message != null) {
                Log.e("EnvelopeVM", "syncWithServerIfNeeded: ERROR ${dataState.message} for $accountName")
                _envelopeListState.value = envelopeListState.value.copy(
                    isLoading = false,
                    endOfPaginationReached = false
                )
            }
        }
    Timber.d("syncWithServerIfNeeded: DONE collecting for $accountName")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("EnvelopeVM", "syncWithServerIfNeeded: EXCEPTION for $accountName", e)
        _envelopeListState.value = envelopeListState.value.copy(
            isLoading = false,
            endOfPaginationReached = false
        )
    } finally {
        // Releases the key on every exit path, including the no-token return and exceptions, so a
        // later sync of the same pair can start.
        activeSyncKeys.remove(syncKey)
    }
}
