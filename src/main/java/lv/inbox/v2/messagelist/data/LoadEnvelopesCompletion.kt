/*
 * Runs when an envelope load finishes. On a clean, successful finish for the still-active account,
 * it advances the page cursor to nextPage. Otherwise it clears both loading flags, but only if no
 * result or error was recorded. A cancelled load leaves the state untouched.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal fun EnvelopeListViewModel.loadEnvelopesCompletion(
    hasResultOrError: Ref.BooleanRef,
    fetchSucceeded: Ref.BooleanRef,
    targetAccountName: String,
    lastLoadedPage: Int,
    nextPage: Int,
    e: Throwable?,
) {
    Log.d(
        "EnvelopeVM",
        "loadEnvelopes: COMPLETION hasResultOrError=${hasResultOrError.element}, " +
            "fetchSucceeded=${fetchSucceeded.element}, cause=$e, targetAccount=$targetAccountName",
    )
    if (e is CancellationException) return
    val activeNameAtCompletion = envelopeListState.value.activeAccount?.name
    // Matching by name means a load started for another account never moves the current cursor. A
    // null active account never matches.
    val accountStillCurrent = activeNameAtCompletion == targetAccountName
    // On this path the loading flags are not changed here.
    if (e == null && fetchSucceeded.element && accountStillCurrent) {
        Log.d(
            "EnvelopeVM",
            "loadEnvelopes: advancing cursor $lastLoadedPage -> $nextPage on clean completion",
        )
        _envelopeListState.value = envelopeListState.value.copy(
            page = nextPage,
        )
    } else if (!hasResultOrError.element) {
        Log.w("EnvelopeVM", "loadEnvelopes: completed WITHOUT result or error — resetting loading states")
        _envelopeListState.value = envelopeListState.value.copy(
            isLoading = false,
            isLoadingMore = false,
        )
    }
}
