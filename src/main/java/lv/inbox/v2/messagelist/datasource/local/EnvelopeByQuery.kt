package lv.inbox.v2.messagelist.datasource.local

import android.util.Log

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Emits up to two lists per call: quick local matches (page 1 only, and only when non-empty), then
 * the server results. A server error or empty response emits nothing further.
 */
internal suspend fun FlowCollector<List<EnvelopeModel>>.emitEnvelopesByQuery(
    repository: EnvelopeRepository,
    page: Int,
    limit: Int,
    folderName: String,
    account: String,
    query: String
) {
    // Pages are 1-based, e.g. page 3 with limit 20 gives offset 40.
    val offset = (page - 1) * limit
    // Read once, so local and server results are filtered against the same snapshot.
    val excludeMsgUids: Set<Long> = repository.getPendingDeleteMsgUids(folderName, account)
    Log.d("EnvelopeRepository", "getEnvelopeByQuery request: page=$page limit=$limit offset=$offset folder=$folderName query='$query'")

    // Msguids pending deletion are excluded from both the local results
    // and the server response.

    if (page == 1) {
        // Local DB query: filter by subject OR sender address/name containing the query string,
        // so quick local results can be shown while waiting for the server search.
        val localAll = repository.envelopeDao.getEnvelopes(limit, 0, folderName, account)
        // Only the first `limit` stored rows are searched, so local matches never exceed one page
        // and can miss older messages.
        val localResults = localAll.filter { env ->
            env.subject.contains(query, ignoreCase = true) || env.from.any { addr -> addr.address.contains(query, ignoreCase = true) || (addr.personal?.contains(query, ignoreCase = true) == true) }
        }.filter { it.msguid !in excludeMsgUids }

        Log.d("EnvelopeRepository", "getEnvelopeByQuery emit local ${localResults.size} results for query='$query'")
        if (localResults.isNotEmpty()) emit(localResults)
    }

    // Call remote search endpoint
    var emitting = false
    try {
        // Only the fetch runs on IO; the emits stay in the collector's own context, as Flow
        // requires.
        val response = withContext(Dispatchers.IO) {
            remoteSearchedData(repository, folderName, limit, offset, query)
        }

        if (response.messages == null || response.messages.isEmpty()) {
            repository.endOfPaginationReached = false
            Log.d("EnvelopeRepository", "getEnvelopeByQuery response empty/null for query='$query' page=$page folder=$folderName")
            return
        }

        Log.d("EnvelopeRepository", "getEnvelopeByQuery response size=${response.messages.size} for query='$query' page=$page folder=$folderName")

        // Filter out messages that are pending deletion
        val maybeFiltered = response.messages.filterNot { excludeMsgUids.contains(it.msguid) }

        // The sort key comes from the original received date (falling back to `date`) before the
        // copy overwrites recievedDateTime with the stripped `datetime`.
        val sortableMessages = maybeFiltered.map { envelope ->
            val parsedDate = envelope.recievedDateTime ?: envelope.date
            val sortableDate = repository.convertToSortableIso(parsedDate)
            envelope.copy(
                account = account,
                datetime = repository.stripZone(envelope.datetime),
                recievedDateTime = sortableDate
            )
        }

        // Filter server results by query client-side: subject OR sender address/name containing
        val filteredByQuery = sortableMessages.filter { env ->
            env.subject.contains(query, ignoreCase = true) || env.from.any { addr -> addr.address.contains(query, ignoreCase = true) || (addr.personal?.contains(query, ignoreCase = true) == true) }
        }
        // If server returned messages but filtering leaves none, do not drop
        // the server-provided messages; use the unfiltered response in that case.
        val finalMessages = if (filteredByQuery.isNotEmpty()) filteredByQuery else sortableMessages
        if (filteredByQuery.isEmpty() && sortableMessages.isNotEmpty()) {
            Log.w("EnvelopeRepository", "getEnvelopeByQuery filtered out server results that do not match query='$query', keeping unfiltered server response (${sortableMessages.size} items)")
        }

        // Stored before emitting, so collectors that re-read the database already see these rows.
        repository.envelopeDao.insertEnvelopes(finalMessages)

        // Debug: log the first few messages with their labels and whether the subject matches
        finalMessages.take(5).forEach { env ->
            val senderEmail = env.from.firstOrNull()?.address ?: ""
            val labelFlags = env.flags.filter { flag -> flag.equals("LABEL", ignoreCase = true) || flag.startsWith("LABEL", ignoreCase = true) }
            val subjectMatches = env.subject.contains(query, ignoreCase = true)
            Log.d(
                "EnvelopeRepository",
                "query='$query' page=$page -> msguid=${env.msguid}, subject='${env.subject}', from='$senderEmail', labels=${if (labelFlags.isEmpty()) listOf("none") else labelFlags}, flags=${env.flags.joinToString()}, subjectMatches=$subjectMatches"
            )
        }

        emitting = true
        emit(finalMessages)
        emitting = false

        val firstId = finalMessages.firstOrNull()?.msguid
        val lastId = finalMessages.lastOrNull()?.msguid
        Log.d(
            "EnvelopeRepository",
            "getEnvelopeByQuery stored ${finalMessages.size} items (first=$firstId, last=$lastId) for page=$page query='$query'"
        )
    } catch (e: Exception) {
        // Cancellation and exceptions thrown by collectors during emit propagate. Any local
        // results already emitted stay shown.
        if (e is CancellationException || emitting) throw e
        Log.e("EnvelopeRepository", "getEnvelopeByQuery server error: ${e.message}", e)
        repository.endOfPaginationReached = false
    }
}
