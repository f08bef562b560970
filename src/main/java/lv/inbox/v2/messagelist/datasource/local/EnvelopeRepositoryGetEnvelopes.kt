package lv.inbox.v2.messagelist.datasource.local

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Pagination logic of the `flow { }` block in [EnvelopeRepository.getEnvelopes]: emits
 * cached envelopes for the page, then fetches the next batch of UIDs from the server and
 * emits the stored result.
 *
 * All mutable pagination state ([EnvelopeRepository.endOfPaginationReached],
 * [EnvelopeRepository.lastConsumedMsgUidOffset], etc.) is read/written directly on
 * [repository].
 */
internal suspend fun kotlinx.coroutines.flow.FlowCollector<List<EnvelopeModel>>.emitEnvelopes(
    repository: EnvelopeRepository,
    page: Int,
    limit: Int,
    folder: String,
    account: String
) {
    // Reset pagination state and msgUid cursor when folder or account changes.
    if (repository.currentFolder != folder || repository.currentAccount != account) {
        repository.currentFolder = folder
        repository.currentAccount = account
        repository.endOfPaginationReached = false
        repository.lastConsumedMsgUidOffset = 0
    }

    // If we already discovered end of pagination, don't hit the server again
    if (repository.endOfPaginationReached) {
        Log.w("EnvelopeRepo", "getEnvelopes: BLOCKED by endOfPaginationReached=true, emitting empty list for page=$page account=$account")
        // Emits an empty list so the collector still gets a value for this page.
        emit(emptyList())
        return
    }

    // Page is 1-based: page 3 with limit 20 gives dbOffset 40.
    val dbOffset = (page - 1) * limit
    // msgUidOffset must NEVER go below lastConsumedMsgUidOffset
    val msgUidOffset = maxOf(dbOffset, repository.lastConsumedMsgUidOffset)

    // Emit any already-cached envelopes from the DB first.
    val envelopes = repository.envelopeDao.getEnvelopes(limit, dbOffset, folder, account)
    if (envelopes.isNotEmpty()) {
        // An empty cached page is not emitted, so collectors do not get an empty list before the
        // server result.
        emit(envelopes)
    }

    // Refresh the local UID set from the server when isLocalUidSetEmpty asks for it,
    // before slicing the cached UID set.
    val needsUidRefresh = repository.isLocalUidSetEmpty(limit, folder, account)
    if (needsUidRefresh) {
        repository.saveUidsFromServerToDb(folder, account)
    }

    // Reads from msgUidOffset, which may be ahead of dbOffset. With page 2, limit 20 and
    // lastConsumedMsgUidOffset 45, reading starts at 45, not 20.
    var msgUIDSet  = repository.msgUIDSetDao.getMsgUidSetByLimit(limit, folder, msgUidOffset, account)

    // Filter out UIDs pending deletion.
    val pendingDeleteUids = repository.getPendingDeleteMsgUids(folder, account)
    var batchUIDSet = msgUIDSet.filter { it !in pendingDeleteUids }

    // Jump the cursor past batches whose UIDs are all pending deletion, so that the
    // next window of UIDs is tried instead.
    var effectiveOffset = msgUidOffset
    if (batchUIDSet.isEmpty() && msgUIDSet.isNotEmpty()) {
        // Starts right after the batch whose UIDs were all pending deletion. With offset 40 and 20
        // UIDs, the next read is at 60. At most six windows are read in total.
        var jumpOffset = msgUidOffset + msgUIDSet.size
        // Try up to 5 further batches
        var attemptsLeft = 5
        while (attemptsLeft > 0) {
            val nextBatch = repository.msgUIDSetDao.getMsgUidSetByLimit(limit, folder, jumpOffset, account)
            if (nextBatch.isEmpty()) break // end of UID list
            val nextFiltered = nextBatch.filter { it !in pendingDeleteUids }
            if (nextFiltered.isNotEmpty()) {
                batchUIDSet = nextFiltered
                msgUIDSet = nextBatch
                effectiveOffset = jumpOffset
                break
            }
            jumpOffset += nextBatch.size
            attemptsLeft--
        }
    }

    // Empty UID batch — disambiguate genuine end-of-mailbox from a stale/incomplete local
    // UID index.
    //
    // Decision tree:
    //   1. Folder state unknown (concurrent rebuild in progress) → skip without flagging.
    //   2. Stale local index AND fetch was not just performed → refetch /msguids from
    //      server, update local index, retry this batch once. If retry yields UIDs,
    //      proceed normally.
    //   3. Otherwise (fresh /msguids OR retry still empty) → end-of-pagination.
    if (batchUIDSet.isEmpty()) {
        val folderState = repository.folderStateDao.getFolderState(folder, account)
        when {
            folderState == null -> {
                // Returns without emitting and without setting endOfPaginationReached, so a later
                // call for this page tries again.
                return
            }
            !needsUidRefresh -> {
                // Stale local index — refetch from server before concluding end-of-pagination
                repository.saveUidsFromServerToDb(folder, account)

                // The retry reads from msgUidOffset, not from the jump offset, because the
                // refetched index may have changed.
                val refetchedBatch = repository.msgUIDSetDao.getMsgUidSetByLimit(limit, folder, msgUidOffset, account)
                batchUIDSet = refetchedBatch.filter { it !in pendingDeleteUids }
                if (batchUIDSet.isEmpty()) {
                    repository.endOfPaginationReached = true
                    return
                }
                // Refetch revealed UIDs — fall through to normal fetch path below.
                msgUIDSet = refetchedBatch
                // Resets the cursor base, since any earlier jump no longer matches the batch being
                // used.
                effectiveOffset = msgUidOffset
            }
            else -> {
                // Fresh /msguids just fetched and reports zero messages — end of mailbox
                repository.endOfPaginationReached = true
                return
            }
        }
    }

    // Fetch the envelope data for the batch from the server
    val data = withContext(Dispatchers.IO) {
        // Runs the network call on the IO dispatcher.
        repository.fetchRemoteEnvelopeData(account, folder, batchUIDSet)
    }
    val messagesArr = data.messages
    // A null or empty server response ends pagination and leaves lastConsumedMsgUidOffset
    // unchanged.
    if (messagesArr.isNullOrEmpty()) {
        repository.endOfPaginationReached = true
    } else {
        // Further filter the server response by msguid.
        val filtered = messagesArr.filter { it.msguid !in pendingDeleteUids }
        val sorted = filtered.map {
            // Falls back to date when recievedDateTime is null.
            it.copy(
                recievedDateTime = repository.convertToSortableIso(it.recievedDateTime ?: it.date),
                datetime     = repository.stripZone(it.datetime),
                account      = account
            )
        }

        repository.envelopeDao.insertEnvelopes(sorted)

        // Advance the cursor past the UIDs consumed in this batch so the next call
        // requests fresh UIDs that weren't already fetched.
        // effectiveOffset (≥ msgUidOffset) makes the cursor account for a batch
        // skipped by a pending-delete jump.
        repository.lastConsumedMsgUidOffset = effectiveOffset + msgUIDSet.size

        emit(sorted)
    }
}
