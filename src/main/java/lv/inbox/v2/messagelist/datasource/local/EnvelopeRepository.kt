package lv.inbox.v2.messagelist.datasource.local

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import lv.inbox.v2.messagelist.datasource.server.EnvelopeService
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.model.FolderDeltaModel
import lv.inbox.v2.messagelist.model.FolderStateModel
import lv.inbox.v2.messagelist.model.MsgUIDSetRepoModel
import lv.inbox.v2.messagelist.model.MsgUIDSetRequest
import lv.inbox.v2.messagelist.model.QsyncUids
import lv.inbox.v2.outbox.data.OutboxDao
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.sync.envelopes.DeleteSuppressionStore
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao
import lv.inbox.v2.sync.envelopes.SyncAction

/**
 * Keeps the local Room cache of envelopes, msg uid sets and folder state in step with the server.
 * Most readers emit local rows first and only then call the server.
 */
class EnvelopeRepository(
    /** Provides access to local envelope data stored in Room database */
    internal val envelopeDao: EnvelopeDao,

    /** Provides access to outbox data stored in Room database */
    private val outboxDao: OutboxDao,

    /** Client for communication with the envelope server API */
    internal val envelopeService: EnvelopeService,

    /** Provides access to local msg uids set stored in Room database */
    internal val msgUIDSetDao: MsgUIDSetDao,

    /** Provides access to local folder modseq state stored in Room database */
    internal val folderStateDao: FolderStateDao,

    /** DAO for handling queued sync tasks */
    private val envelopSyncHelperDao: EnvelopSyncHelperDao
) {
    internal var currentAccount: String? = null
    internal var currentFolder: String? = null
    internal var lastConsumedMsgUidOffset = 0
    internal var endOfPaginationReached: Boolean = false

    /**
     * Observe the outbox database table for the given account.
     */
    fun observeOutbox(accountName: String): Flow<List<OutboxModel>> {
        return outboxDao.observeAllOutbox(accountName)

    }

    /** Reads an envelope list from local cache only (no server call). */
    suspend fun getEnvelopesFromDbOnly(
        limit: Int,
        offset: Int,
        folderName: String,
        accountName: String
    ): List<EnvelopeModel> {
        return envelopeDao.getEnvelopes(limit, offset, folderName, accountName)
    }

    /** Resets local pagination state before loading a folder from scratch. */
    fun resetPagination() {
        // Both fields go back to their start values together, as in rebuildFolderFromServer, so a
        // fresh load never starts past the first page.
        lastConsumedMsgUidOffset = 0
        endOfPaginationReached = false
    }

    /** Deletes envelopes by msgUids */
    suspend fun deleteEnvelopesByMsgUids(
        msgUids: List<Long>,
        folderName: String,
        accountName: String
    ) {
        envelopeDao.deleteByMsgUids(msgUids, folderName, accountName)
    }

    /** Restores previously deleted envelope */
    suspend fun restoreEnvelope(envelope: EnvelopeModel) {
        envelopeDao.insertEnvelopes(listOf(envelope))
    }

    /** Deletes outbox items one by one by their ids */
    suspend fun deleteOutboxItemsByIds(ids: List<Long>) {
        // Each id is a separate DAO call with no shared transaction. If one throws, the ids before
        // it stay deleted.
        for (id in ids) {
            outboxDao.deleteOutboxModelById(id)
        }
    }


    fun getEnvelopes(
        page: Int,
        limit: Int,
        folderName: String,
        accountName: String
    ): Flow<List<EnvelopeModel>> {

        return flow {

            val dbFlow = flow {
                emitEnvelopes(this@EnvelopeRepository, page, limit, folderName, accountName)
            }.flowOn(Dispatchers.IO)

            // The cached rows are emitted before the sync, so the list shows local data without
            // waiting for the server.
            dbFlow.collect { dbData ->
                emit(dbData)
                // Only a short page triggers a server sync. An empty result (0 < limit) syncs, and
                // a full page (size == limit) never does. Every later database emission that is
                // still short calls the sync again.
                if (dbData.size < limit) {
                    syncFolderEnvelopes(
                        folderName = folderName,
                        accountName = accountName,
                        firstEmit = dbData
                    )
                }
            }

        }

    }

    fun getEnvelopeByMsguid(
        accountName: String,
        folderName: String,
        msgUid: Long,
    ): Flow<EnvelopeModel?> {
        var envelopeByMsguid = envelopeDao.getEnvelopeByMsguid(
            account = accountName,
            folderName = folderName,
            msguid = msgUid,
        )
        return EnvelopeSubjectFromFlow(envelopeByMsguid)
    }

    fun getEnvelopeByMsguidAndSubject(
        accountName: String,
        folderName: String,
        msgUid: Long,
        subject: String
    ): Flow<EnvelopeModel?> {
        var envelopeByMsguidAndSubject = envelopeDao.getEnvelopeByMsguidAndSubject(
            account = accountName,
            folderName = folderName,
            msguid = msgUid,
            subject = subject,
        )
        return EnvelopeSubjectFromFlow(envelopeByMsguidAndSubject)
    }

    fun getEnvelopeBySubjectAndFrom(
        accountName: String,
        folderName: String,
        subject: String,
        fromAddress: String
    ): Flow<EnvelopeModel?> {
        var envelopeBySubjectAndFrom = envelopeDao.getEnvelopeBySubjectAndFrom(
            fromAddress = fromAddress,
            account = accountName,
            subject = subject,
            folderName = folderName
        )
        return EnvelopeSubjectFromFlow(envelopeBySubjectAndFrom)
    }

    /**
     * Normalizes a send-date string for display: collapses whitespace, parses it as
     * `EEE, dd MMM yyyy HH:mm:ss Z` and re-renders it in the device's local time zone as
     * `EEE, dd MMM yyyy HH:mm:ss` (without any zone). Text after the offset, such as
     * `(CEST)` or `(UTC)`, is ignored.
     *
     * If parsing fails, the whitespace-collapsed input is returned unchanged.
     *
     * Example (device zone assumed +02:00):
     * - input `Fri, 15 May 2026 12:32:00 +0000 (UTC)` ->
     *   `Fri, 15 May 2026 14:32:00`
     */
    fun stripZone(input: String): String {
        // Blank input returns an empty string, not the collapsed input.
        if (input.isBlank()) return ""

        // Collapse multiple whitespaces into a single space
        val cleaned = input.replace("\\s+".toRegex(), " ").trim()

        // We specify the format using Z to capture the +0200 part
        val parser = SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss Z",
            Locale.ENGLISH
        ).apply {
            // Strict parsing rejects out-of-range fields such as "32 May" instead of rolling them
            // into the next month. Such input falls back to the collapsed string.
            isLenient = false
        }

        // Target format without zone, rendered in the device time zone
        val formatter = SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss",
            Locale.ENGLISH
        ).apply {
            timeZone = TimeZone.getDefault()
        }

        return try {
            // parse(String) throws on failure instead of returning null, so the catch block below
            // handles bad input.
            val date: Date = parser.parse(cleaned) ?: return cleaned
            formatter.format(date)
        } catch (e: Exception) {
            // Return the collapsed cleaned version if parsing fails
            cleaned
        }
    }

    /**
     * Converts an RFC_1123 receipt date string to a lexicographically-sortable ISO 8601 string
     * suitable for direct SQL string comparison and ORDER BY in Room `@Query`.
     *
     * Example (device zone assumed UTC): `"Thu, 15 May 2025 14:32:11 +0000"` -> `"2025-05-15T14:32:11+0000"`
     *
     * This format sorts lexicographically identical to chronological order, enabling
     * correct SQL comparisons like `sortableReceivedDateTime <= :fromCursor` that
     * correctly handle cross-day boundaries - something [stripZone] cannot do because
     * its `SimpleDateFormat` output is not sortable.
     *
     * Falls back to the original [receivedDate] if the date cannot be parsed.
     */
    fun convertToSortableIso(receivedDate: String): String {
        return try {
            // The formatter uses the device time zone, so the offset in the output follows the
            // device. Values sort chronologically only when they share one offset. For example,
            // "2025-05-15T16:00:00+0200" is 14:00 UTC but sorts after "2025-05-15T14:32:11+0000".
            val parser = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
            // SimpleDateFormat.parse(String) throws ParseException rather than returning null, so
            // failures reach the catch block. New formatters are made per call because
            // SimpleDateFormat instances are not thread-safe to share.
            formatter.format(parser.parse(receivedDate.trim())!!)
        } catch (e: Exception) {
            receivedDate
        }
    }


    /**
     * Provides paginated access to advanced email search results.
     *
     * @param subject Optional subject filter
     * @param page Current page number
     * @param folderName Folder to search within
     * @param account Account name for search
     * @param limit Number of items per page.
     * @param userLabelName Label filter
     */
    fun advancedSearch(
        page: Int,
        limit: Int,
        folderName: String,
        account: String,
        userLabelName: String,
        subject: String? = null
    ): Flow<List<EnvelopeModel>> {
        return flow {
            val dbFlow = flow {
                advancedSearchFlow(
                    page = page,
                    limit = limit,
                    repository = this@EnvelopeRepository,
                    folderName = folderName,
                    account = account,
                    userLabelName = userLabelName,
                    subject = subject
                )
            }.flowOn(Dispatchers.IO)

            // No server call is made; local results are re-emitted as they change.
            dbFlow.collect { dbData ->
                emit(dbData)
            }
        }
    }



    /**
     * Streams envelopes of a folder that match the given search query.
     */
    fun getEnvelopeByQuery(
        page: Int,
        limit: Int,
        folderName: String,
        account: String,
        query: String
    ): Flow<List<EnvelopeModel>> {

        return flow {

            val dbFlow = flow {
                emitEnvelopesByQuery(this@EnvelopeRepository, page, limit, folderName, account, query)
            }.flowOn(Dispatchers.IO)

            // Search results come from local data only; no sync is triggered.
            dbFlow.collect { dbData ->
                emit(dbData)
            }

        }

    }

    /**
     * Returns true when no msg uids for the folder are stored in the local database.
     */
    internal suspend fun isLocalUidSetEmpty(
        limit: Int,
        folderName: String,
        account: String
    ): Boolean = withContext(Dispatchers.IO) {
        // Offset 0 means this reads the first `limit` uids. It only checks whether any uid exists
        // for the folder.
        val localList: List<Long> = msgUIDSetDao.getMsgUidSetByLimit(limit, folderName, 0, account)
        localList.isEmpty()
    }

    companion object {
        /** Tag for logging envelope-related operations */
        const val TAG = "EnvelopeRepo"
    }

    /**
     * Drops all local data of the folder (folder state, msg uid set and envelopes), resets
     * pagination and rebuilds the folder from the server: the full msg uid set, the folder
     * state and the envelopes of the first page, skipping messages pending deletion.
     * Returns the first page of envelopes from the local database.
     */
    internal suspend fun rebuildFolderFromServer(
        folderName: String,
        accountName: String
    ): List<EnvelopeModel> = withContext(Dispatchers.IO) {

        // 1. Deleting all local stuff for this folder
        folderStateDao.deleteFolderState(folderName, accountName)
        // Local data is deleted before any server call. If a later step throws, the folder stays
        // empty locally until another rebuild succeeds.
        msgUIDSetDao.deleteAllMsgUidSetForFolderAndAccount(folderName, accountName)
        envelopeDao.deleteAllEnvelopesForFolderAndAccount(folderName, accountName)

        // 2. Reseting the current pagination state
        endOfPaginationReached = false
        lastConsumedMsgUidOffset = 0

        // 3. Persisting metadata - full msg uid set and current state of folder (modseq/uidval.)
        saveUidsFromServerToDb(folderName, accountName)

        // 4. Fetching uids of the first page and filtering suppressed like in other paths
        val localUids = msgUIDSetDao.getMsgUidSetByLimit(
            100, folderName, 0, accountName
        )

        // The same pending-delete set filters both the uids requested and the messages returned,
        // so a uid the server still sends back is not inserted.
        val pendingDelete = getPendingDeleteMsgUids(folderName, accountName)
        val uidsToFetch = localUids.filterNot { it in pendingDelete }

        // 5. Request full envelopes from server to the internal DB
        if (uidsToFetch.isNotEmpty()) {
            val response = envelopeService.getFullEnvelopeList(
                accountName = accountName,
                folderName = folderName,
                msguidList = MsgUIDSetRequest(msguids = uidsToFetch, fetch = true)
            )
            val rawMessages = response.messages ?: emptyList()
            val withoutSuppressed = rawMessages.filterNot { it.msguid in pendingDelete }

            if (withoutSuppressed.isNotEmpty()) {
                val processed = withoutSuppressed.map { envelope ->
                    val dateTime = envelope.recievedDateTime ?: envelope.date
                    val sortable = convertToSortableIso(dateTime)
                    envelope.copy(
                        account = accountName,
                        datetime = stripZone(envelope.datetime),
                        recievedDateTime = sortable
                    )
                }
                envelopeDao.insertEnvelopes(processed)
            }
        }

        // 6. Retrieve final batch and provide back to the caller
        return@withContext envelopeDao.getEnvelopes(
            100,
            0,
            folderName,
            accountName
        )
    }

    /**
     * Fetches the complete uid list of the folder and adds it to the stored set. Entries already
     * stored are not removed here; rebuildFolderFromServer clears the set before calling this.
     */
    internal suspend fun saveUidsFromServerToDb(folderName: String, account: String) = withContext(Dispatchers.IO) {

        // 1. Send request to server on what UID list we have for the folderName
        val inboxMsgUid = envelopeService.uidsByFolder(account, folderName)
        var message = "saveUidsFromServerToDb: server /msguids returned ${inboxMsgUid.msguids.size} " +
            "UIDs (folder=$folderName, account=$account, hasState=${inboxMsgUid.state != null})"
        Log.d(TAG, message)

        // Without folder state nothing is stored, neither the uid set nor the modseq. After a
        // rebuild this leaves the folder with no state, so the next delta sees uidvalidity 0 and
        // rebuilds again unless the server sends 0.
        if (inboxMsgUid.state == null) {
            return@withContext
        }

        // 2. Saving the server uid set locally
        saveMsgUdInDb(
            newMsgUidSet = inboxMsgUid.msguids,
            folderName = folderName,
            account = account,
        )

        // Debug: number of uids now stored locally
        val localCount = msgUIDSetDao.getMsgUidSetByLimit(Int.MAX_VALUE, folderName, 0, account).size
        message = "saveUidsFromServerToDb: local msgUIDSet now has $localCount UIDs " +
            "for folder=$folderName account=$account"
        Log.d(TAG, message)

        // 3. Saving modseq
        saveFolderState(
            folderName = folderName,
            highestmodseq = inboxMsgUid.state.highestmodseq,
            uidvalidity = inboxMsgUid.state.uidvalidity,
            account = account
        )
    }

    /**
     * Retrieves msgUids that are pending DELETE action in the sync-queue
     */
    internal suspend fun getPendingDeleteMsgUids(folderName: String, accountName: String): Set<Long> =
        withContext(Dispatchers.IO) {
            val deletePendingUids = envelopSyncHelperDao.getPendingMsgUids(
                account = accountName,
                actionCode = SyncAction.ACTION_DELETE.code,
                folderName = folderName
            ).toSet()
            // Union with the in-memory suppression set so messages being deleted do not
            // re-appear if the sync worker has not yet drained the queue entry.
            deletePendingUids + DeleteSuppressionStore.getSuppressedMsgUids(accountName, folderName)
        }

    private suspend fun getNewMsgUidSet(
        folderName: String,
        delta: FolderDeltaModel,
        accountName: String
    ): QsyncUids {
        // Only flag-changed uids with no local row are kept, with one existence query per uid.
        // Uids already stored are handled by the flag update alone.
        return QsyncUids(msguids = delta.delta.flagChanges
            .map { it.msguid }
            .filter { !envelopeDao.existsByMsgUid(it, folderName, accountName) }, state = delta.state)
    }


    /**
     *  Streams msg uids of the unread messages in the given folder.
     */
    fun getAllFolderUnreadMessages(
        folderFullName: String,
        accountName: String
    ): Flow<List<Long>> = flow {
        val flowResult = getAllFolderUnreadMessagesFlow(
            folderFullName, this@EnvelopeRepository, accountName
        )
        // flowOn moves only the upstream query to IO. emit runs in the collector's context.
        flowResult.flowOn(Dispatchers.IO)
            .collect {
                emit(it)
            }
    }

    /** Stores the latest folder state (HIGHESTMODSEQ + UIDVALIDITY) */
    private suspend fun saveFolderState(
        folderName: String,
        highestmodseq: Long,
        uidvalidity: Long,
        account: String
    ) {
        val folderStateModel = FolderStateModel(
            account = account,
            folderName = folderName,
            highestmodseq = highestmodseq,
            uidvalidity = uidvalidity,
        )
        // One folder state is written per call, holding the given modseq and uidvalidity.
        folderStateDao.insertFolderState(folderStateModel)
    }

    private suspend fun saveMsgUdInDb(
        newMsgUidSet: List<Long>,
        folderName: String,
        account: String
    ) {

        // Inserting all msg uids into the local msg uid set
        val msgUidSetItems = newMsgUidSet.map { msgUid ->
            MsgUIDSetRepoModel(
                msguids = msgUid,
                folderName = folderName,
                account = account,
            )
        }

        msgUIDSetDao.insertAllMsgUIDs(msgUidSetItems)
    }

    /** Detects mailbox reconstruction based on UIDVALIDITY mismatch */
    private fun isReconstructHappened(
        deltaUidValidity: Long,
        folderLocalUidValidity: Long
    ): Boolean = deltaUidValidity != folderLocalUidValidity

    fun updateEnvelopeDatabase(accountName: String, folderName: String): Flow<List<EnvelopeModel>> {
        return flow {
            val firstEmit: List<EnvelopeModel> = envelopeDao.getEnvelopes(
                limit = 100,
                offset = 0,
                folderName = folderName,
                account = accountName
            )
            // An empty first read is not emitted, so observers do not get an empty list before the
            // sync. The second read is always emitted, even when empty.
            if (firstEmit.isNotEmpty()) {
                Log.d(TAG, "updateEnvelopeDatabase: first emit ${firstEmit.size} items, " +
                    "first msguid=${firstEmit.first().msguid}, last msguid=${firstEmit.last().msguid}")
                emit(firstEmit)
            }

            // Only the sync runs inside withContext. emit stays outside, because emitting from a
            // different context inside a flow builder breaks flow context preservation.
            withContext(Dispatchers.IO) {
                syncFolderEnvelopes(
                    folderName = folderName,
                    accountName = accountName,
                    firstEmit = firstEmit
                )
            }

            val secondEmit: List<EnvelopeModel> = envelopeDao.getEnvelopes(
                limit = 100,
                offset = 0,
                folderName = folderName,
                account = accountName
            )
            Log.d(TAG, "updateEnvelopeDatabase: second emit, ${secondEmit.size} items")
            if (secondEmit.isNotEmpty()) {
                Log.d(TAG, "updateEnvelopeDatabase: second emit first item msguid=${secondEmit.first().msguid}, last item msguid=${secondEmit.last().msguid}")
            }
            emit(secondEmit)
        }
    }

    /**
     * Applies a folder delta from the server to the local cache.
     *
     * If UIDVALIDITY changed, the folder is rebuilt from the server. Otherwise vanished
     * messages are deleted, flag changes are applied, envelopes of changed messages that are
     * missing locally are fetched from the server (skipping messages pending deletion) and
     * stored, and the msg uid set and folder state are saved.
     *
     * Returns the first page of envelopes from the local database.
     */
    suspend fun handleFolderDelta(
        folderName: String,
        accountName: String,
        folderDelta: FolderDeltaModel,
    ): List<EnvelopeModel> {

        // Reconstruct of mailbox detection
        // ------------------------
        val newUidvalidity: Long = folderDelta.state.uidvalidity
        // A folder with no stored state reads as uidvalidity 0. Any non-zero server uidvalidity
        // therefore triggers a full rebuild on the first delta for that folder.
        var localUidValidity = folderStateDao.getFolderState(folderName, accountName)?.uidvalidity ?: 0L
        if (isReconstructHappened(newUidvalidity, localUidValidity)) {
            Log.d(TAG, "handleFolderDelta: mailbox reconstruct happened, rebuilding " +
                "folder=$folderName, account=$accountName")
            // Returns early because the rebuild drops and refetches everything. The vanished and
            // flag parts of this delta are not applied on this path.
            return rebuildFolderFromServer(folderName, accountName)
        }

        // Delete locally messages that were deleted on server (vanished)
        // ----------
        if (folderDelta.delta.vanished != null) {
            // Null and empty vanished lists are both skipped without a delete call.
            folderDelta.delta.vanished.msguids?.takeIf { it.isNotEmpty() }?.let { vanished ->
                deleteEnvelopesByMsgUids(
                    msgUids = vanished,
                    folderName = folderName,
                    accountName = accountName,
                )
            }
        }

        // Updating local flags for messages with changed flags
        // ----------
        if (folderDelta.delta.flagChanges.isNotEmpty()) {
            // Flags are applied before missing uids are computed. Changed messages without a local
            // row have nothing to update here and are fetched in full below.
            envelopeDao.updateFlagsForMultipleRecords(
                folderName = folderName,
                account = accountName,
                flagChanges = folderDelta.delta.flagChanges,
            )
        }

        // Determining changed msg uids that are not yet stored locally
        // ---------------
        val uidsToSync = getNewMsgUidSet(
            folderName = folderName,
            delta = folderDelta,
            accountName = accountName,
        )

        //  Update folder state and return if no new messages, otherwise update local uids
        // --------------
        if (uidsToSync.msguids.isEmpty()) {
            // The folder state is still saved when nothing new is fetched, so the next delta is
            // requested from this modseq.
            saveFolderState(
                folderName = folderName,
                highestmodseq = folderDelta.state.highestmodseq,
                uidvalidity = folderDelta.state.uidvalidity,
                account = accountName
            )
            return getEnvelopesFromDbOnly(100, 0, folderName, accountName)
        }

        // Fetching full envelopes from server. Filtering out deleted uids.
        // Process: Message list -> safety filter -> processing -> insert.
        // ----------------
        // Filter uidsToSync at the source, so that even if the server still returns
        // a suppressed/deleted uid, we never process or insert it: a deleted message
        // cannot be brought back.
        val pendingDeleteUids = getPendingDeleteMsgUids(folderName, accountName)

        // Pending-delete uids are dropped before the request, so the server is never asked for a
        // message the user is deleting. If every uid is filtered out, the request carries an empty
        // uid list.
        val uidsToSyncFiltered = uidsToSync.msguids.filter { it !in pendingDeleteUids }

        val response = withContext(Dispatchers.IO) {
            envelopeService.getFullEnvelopeList(
                accountName = accountName,
                folderName = folderName,
                msguidList = MsgUIDSetRequest(msguids = uidsToSyncFiltered, fetch = true)
            )
        }

        var messages = response.messages
        // A null or empty message list skips insertion, but the uid set and folder state below are
        // still saved.
        if (!messages.isNullOrEmpty()) {

            // ----------------
            // Safety net: drop any present server message whose msguid is currently
            // suppressed. Envelopes were also filtered upstream at the uidsToSync stage,
            // so this excludes suppressed messages that guarantees that a deleted message
            // can never be brought back.
            // Message list -> safety filter -> processing -> insert.
            // ----------------
            val withoutSuppressed = messages.filterNot { it.msguid in pendingDeleteUids }

            // ----------------
            // Processing and insertion
            // ----------------
            val envelopeList = withoutSuppressed.map { envelope ->

                val dateTime = envelope.recievedDateTime ?: envelope.date
                val sortable = convertToSortableIso(dateTime)

                envelope.copy(
                    account = accountName,
                    datetime = stripZone(envelope.datetime),
                    recievedDateTime = sortable
                )
            }
            envelopeDao.insertEnvelopes(envelopeList)
        }

        // Updating local set of message uids for folder
        // ---------------
        saveMsgUdInDb(
            newMsgUidSet = uidsToSync.msguids,
            folderName = folderName,
            account = accountName,
        )

        // Saving modseq of update
        // ---------------
        saveFolderState(
            folderName = folderName,
            highestmodseq = folderDelta.state.highestmodseq,
            uidvalidity = folderDelta.state.uidvalidity,
            account = accountName
        )

        // Returning first page of envelopes
        // -----------------
        return envelopeDao.getEnvelopes(100, 0, folderName, accountName)
    }

    /** Updates the given flag for the selected messages */
    fun updateMessagesFlag(
        accountName: String,
        folderName: String,
        msgUidList: List<Long>,
        flagNameBit: Int,
        flagNewValue: Boolean
    ): Flow<List<EnvelopeModel>> {
        return flow {
            updateMessagesFlagFlow(flagNameBit, accountName, folderName, msgUidList, flagNewValue)
                .flowOn(Dispatchers.IO)
                .collect {
                    emit(it)
                }
        }
    }

}
