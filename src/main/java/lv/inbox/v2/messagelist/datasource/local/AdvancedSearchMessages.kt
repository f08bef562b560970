package lv.inbox.v2.messagelist.datasource.local

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import lv.inbox.v2.messagelist.model.EnvelopeModel

// Performs an "advanced" search for messages by subject, sender, and/or recipient.
// If subject is non-null and non-blank, fires three parallel importantSearch
// calls (subject, FROM, TO). If subject is blank/null, fires a single call
// with no search terms. Results are filtered to exclude pending-delete messages.
suspend fun EnvelopeRepository.advancedSearchMessages(
    subject: String?,
    apiFolder: String,
    pendingDeleteMsgUids: Set<Long>
): List<EnvelopeModel> = coroutineScope {
    // The cap applies per call, so merged results can reach 600 before deduplication.
    val resultLimit = 200
    val norm = subject?.takeIf { it.isNotBlank() }

    val envelopes = if (norm != null) {
        // Parallel: subject search + FROM search + TO search, deduplicate by msguid
        val subjectDeferred = async {
            envelopeService.importantSearch(
                resultLimit, apiFolder, norm, null, null
            ).messages ?: emptyList()
        }
        val fromDeferred = async {
            envelopeService.importantSearch(
                resultLimit, apiFolder, null, norm, null
            ).messages ?: emptyList()
        }
        val toDeferred = async {
            envelopeService.importantSearch(
                resultLimit, apiFolder, null, null, norm
            ).messages ?: emptyList()
        }
        // All three calls already run concurrently; awaiting in sequence only fixes result order.
        // A failure cancels the others and rethrows.
        val subjectResults = subjectDeferred.await()
        val fromResults = fromDeferred.await()
        val toResults = toDeferred.await()
        val combined = subjectResults + fromResults + toResults
        val seen = mutableSetOf<Long>()
        // seen.add is false for a repeated msguid, so the first occurrence wins: subject hits,
        // then FROM, then TO.
        combined.filter { seen.add(it.msguid) }
    } else {
        // No search text: fetch the folder's envelopes without search terms
        envelopeService.importantSearch(
            resultLimit, apiFolder, null, null, null
        ).messages ?: emptyList()
    }

    // Filter out messages that are pending deletion
    envelopes.filterNot { pendingDeleteMsgUids.contains(it.msguid) }
}
