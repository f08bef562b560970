package lv.inbox.v2.messagelist.datasource.local

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.messagelist.model.EnvelopeModel

private const val TAG = "EnvelopeRepository"

internal suspend fun FlowCollector<List<EnvelopeModel>>.advancedSearchFlow(
    page: Int,
    limit: Int,
    repository: EnvelopeRepository,
    folderName: String,
    account: String,
    userLabelName: String,
    subject: String?,
) {
        // Pages are 1-based, so page 1 starts at offset 0. For example, page 3 with limit 20 gives
        // offset 40.
        val offset = (page - 1) * limit
        // Messages waiting for deletion are dropped from both the local and the server results, so
        // they don't reappear before the delete completes.
        val pendingUids = repository.getPendingDeleteMsgUids(folderName, account)
        Log.d(TAG, "advancedSearch: page=$page, limit=$limit, offset=$offset, label=$userLabelName")

        // Local lookup only happens for the first page; UNSEEN and FLAGGED come from the local DB
        val localResults = if (page == 1) {
            // Labels are matched without regard to case.
            when (userLabelName.uppercase()) {
                "UNSEEN" -> repository.envelopeDao
                    .getUnseenEnvelopes(limit, offset, folderName, account)
                "FLAGGED" -> repository.envelopeDao
                    .getFlaggedEnvelopes(limit, offset, folderName, account)
                // IMPORTANT labels are searched on the server only
                "IMPORTANT", "IMPORTANT_ALL" -> emptyList()
                // ATTACHMENT labels have no local results
                "ATTACHMENT", "ATTACHMENT_ALL" -> emptyList()
                else -> {
                    // Regular labels: look up local matches by label name without the "LABEL" prefix
                    val localUserLabelName = userLabelName.removePrefix("LABEL")
                    // A label that is just "LABEL" leaves an empty name, so no local lookup is
                    // done.
                    if (localUserLabelName.isNotEmpty()) {
                        // "ALL" means search every folder of the account.
                        if (folderName == "ALL") {
                            repository.envelopeDao.getEnvelopesByLabel(limit, offset, account, localUserLabelName)
                        } else {
                            repository.envelopeDao.getEnvelopesByLabelInFolder(limit, offset, account, folderName, localUserLabelName)
                        }
                    } else {
                        emptyList()
                    }
                }
            }.filter { !pendingUids.contains(it.msguid) }
        } else {
            emptyList()
        }

        // When subject is active the user is searching — do NOT emit local results first.
        // Local results are only emitted for UNSEEN/FLAGGED, which update instantly
        // when messages are marked read locally.
        val upperLabelForEmit = userLabelName.uppercase()
        // A blank subject counts as no search.
        val shouldEmitLocal = !(subject != null && subject.isNotBlank()) &&
            (upperLabelForEmit == "UNSEEN" || upperLabelForEmit == "FLAGGED")
        // Local results are emitted before the server call, so a collector may receive two lists
        // for page 1.
        if (page == 1 && shouldEmitLocal && localResults.isNotEmpty()) {
            emit(localResults)
        }

        // Always fetch from server
        try {
            val upperLabel = userLabelName.uppercase()
            if (upperLabel == "IMPORTANT" || upperLabel == "IMPORTANT_ALL") {
                // Important messages are searched on the server, across all folders for IMPORTANT_ALL
                val actualFolder = if (upperLabel == "IMPORTANT_ALL") "ALL" else folderName
                val serverResults = withContext(Dispatchers.IO) {
                    repository.advancedSearchMessages(
                        subject = subject,
                        apiFolder = actualFolder,
                        pendingDeleteMsgUids = pendingUids,
                    )
                }
                Log.d(TAG, "importantSearch: folder=$actualFolder, subject='${subject ?: ""}', got ${serverResults.size} messages")
                if (serverResults.isEmpty()) {
                    emit(emptyList())
                    // endOfPaginationReached is left unchanged here
                } else {
                    // The date is normalized to sortable ISO first, so plain string order matches
                    // time order. Messages with no date sort last.
                    val processed = serverResults.map { msg ->
                        val dateStr = msg.recievedDateTime ?: msg.date
                        msg.copy(
                            account = account,
                            datetime = repository.stripZone(msg.datetime),
                            recievedDateTime = repository.convertToSortableIso(dateStr),
                        )
                    }.sortedByDescending { msg ->
                        // Sort by descending sortable ISO date
                        msg.recievedDateTime ?: msg.date ?: ""
                    }
                    // Results are stored before they are emitted, so the local cache holds what
                    // the collector sees.
                    repository.envelopeDao.insertEnvelopes(processed)
                    emit(processed)
                }
                // Returning here skips the paged label search below.
                return
            }

            val response = withContext(Dispatchers.IO) {
                advancedSearchResponse(folderName, userLabelName, limit, offset, repository, subject)
            }
            val serverMsgs = (response.messages ?: emptyList()).filter { !pendingUids.contains(it.msguid) }
            // A page left empty by the pending-delete filter also ends pagination.
            if (serverMsgs.isEmpty()) {
                repository.endOfPaginationReached = true
            } else {
                Log.d(TAG, "advancedSearch: received ${serverMsgs.size} messages")

                // Batch process and insert all messages
                val processedMsgs = serverMsgs.map { msg ->
                    val dateStr = msg.recievedDateTime ?: msg.date
                    msg.copy(
                        account = account,
                        datetime = repository.stripZone(msg.datetime),
                        recievedDateTime = repository.convertToSortableIso(dateStr),
                    )
                }
                repository.envelopeDao.insertEnvelopes(processedMsgs)
                emit(processedMsgs)
            }
        } catch (e: Exception) {
            // Server errors are only logged. If local results were emitted, they remain the last
            // list.
            Log.e(TAG, "advancedSearch server error: ${e.message}", e)
        }
    }
