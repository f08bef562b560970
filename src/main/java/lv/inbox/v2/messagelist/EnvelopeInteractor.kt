/*
 * Wraps two repositories and the active account behind one API for the message list: envelope
 * reads, paging, search, flag updates, outbox and deferred-delete handling. Most list methods
 * return cold flows that emit a loading state, then one data state per list from the repository,
 * or an error state when it fails. The account comes from an explicit name when given, otherwise
 * from the active account; when neither exists, most methods end quietly. The one shared state is
 * the update listener, which only the push refresh calls.
 */
package lv.inbox.v2.messagelist

import android.util.Log

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.datasource.local.EnvelopeRepository
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.sync.envelopes.DeleteSuppressionStore
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperModel
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository

class EnvelopeInteractor(
    private val envelopeRepository: EnvelopeRepository,
    private val accountManagerSingleton: AccountManagerSingleton,
    private val envelopeSyncHelperRepository: EnvelopeSyncHelperRepository
) {

    /**
     * Holds at most one listener, called once for each list the push refresh delivers; null means
     * nobody is told.
     */
    internal var onEnvelopeListUpdated: (() -> Unit)? = null

    /**
     * Replaces any listener set before.
     */
    fun setOnEnvelopeListUpdatedListener(listener: () -> Unit) {
        this.onEnvelopeListUpdated = listener
    }

    fun getEnvelopeByMsguidAndSubject(
        accountName: String,
        folderName: String,
        msgUid: Long,
        subject: String
    ): Flow<EnvelopeModel?> {
        // Plain pass-through with no DataState wrapping and no account lookup; the caller supplies
        // the account.
        return envelopeRepository.getEnvelopeByMsguidAndSubject(
            accountName,
            folderName,
            msgUid,
            subject
        )
    }

    fun getEnvelopeBySubjectAndFrom(
        accountName: String,
        folderName: String,
        subject: String,
        fromAddress: String
    ): Flow<EnvelopeModel?> {
        return envelopeRepository.getEnvelopeBySubjectAndFrom(
            accountName,
            folderName,
            subject,
            fromAddress
        )
    }

    fun observeOutbox(
        accountName: String? = null
    ): Flow<List<OutboxModel>> {
        // An explicit account name is used as given. Otherwise an active account must exist, or
        // the null assertion throws before any flow is returned.
        val activeAccount = accountName ?: accountManagerSingleton.getActiveAccountOrNull()!!.name
        return envelopeRepository.observeOutbox(activeAccount)
    }

    /**
     * Same pipeline as updateEnvelopeListDatabase, but it emits an error when no account is found
     * and calls the update listener for each list.
     */
    fun updateEnvelopeListDatabaseFromPush(
        accountName: String?,
        folderName: String
    ): Flow<DataState<List<EnvelopeModel>>> {
        return flow {
            emit(DataState.loading())
            val singletonAccount = accountManagerSingleton.getActiveAccountOrNull()
            // If accountName is null, then isNullOrEmpty is true, so getting past this check means
            // the active account is non-null whenever it is needed.
            if (singletonAccount == null && accountName.isNullOrEmpty()) {
                emit(DataState.error("No active account"))
                return@flow
            }
            // The null assertion cannot fail here, because of the check above.
            val activeAccount = accountName ?: singletonAccount!!.name
            // catch sits after onEach and map, so failures from the repository, the listener or
            // the mapping all become an error state. Failures in the downstream collector are not
            // caught. onEach runs before the mapped value reaches the collector, so the listener
            // fires before the UI gets the list.
            emitAll(
                envelopeRepository
                    .updateEnvelopeDatabase(activeAccount, folderName)
                    // Notify the listener each time the database update delivers a list
                    .onEach { onEnvelopeListUpdated?.invoke() }
                    .map { envelopes -> DataState.data(data = envelopes) }
                    .catch { e ->
                        Log.e("EnvelopeInteractor", "updateEnvelopeListDatabaseFromPush failed: folder=$folderName", e)
                        // A null exception message turns into the text "null" here, not an empty
                        // error.
                        emit(DataState.error(e.message.toString()))
                    }
            )
        }
    }

    suspend fun getEnvelopesFromDbOnly(
        limit: Int,
        offset: Int,
        folderName: String,
        accountName: String
    ): List<EnvelopeModel> {
        // Suspends and returns a plain list for the given limit and offset, with no loading or
        // error states.
        return envelopeRepository.getEnvelopesFromDbOnly(limit, offset, folderName, accountName)
    }

    fun execute(
        page: Int,
        limit: Int,
        folderName: String
    ): Flow<DataState<List<EnvelopeModel>>> = flow {
        // The account is read when the flow is collected, not when execute is called. A later
        // account switch therefore takes effect on the next collection.
        val singletonAccount = accountManagerSingleton.getActiveAccountOrNull()
        "execute: page=$page, folder=$folderName, singletonAccount=${singletonAccount?.name}"
        emit(DataState.loading())
        // Without an active account, the collector gets loading, then error, and the flow
        // completes.
        if (singletonAccount == null) {
            Log.w("EnvelopeInteractor", "execute: no active account, emitting error")
            emit(DataState.error("No active account"))
            return@flow
        }
        // The let block only hands the built flow to emitAll. Errors from the repository are
        // logged and mapped to an error state, as in the push refresh.
        envelopeRepository.getEnvelopes(
            page,
            limit,
            folderName,
            singletonAccount.name
        )
            .map { envelopes -> DataState.data(data = envelopes) }
            .catch { e ->
                Log.e("EnvelopeInteractor", "execute failed: page=$page, folder=$folderName", e)
                emit(DataState.error(e.message.toString()))
            }
            .let { emitAll(it) }
    }

    fun advancedSearch(
        page: Int,
        limit: Int,
        folderName: String,
        userLabelName: String,
        subject: String? = null
    ): Flow<DataState<List<EnvelopeModel>>> = flow {
        // Without an active account this flow emits only loading and then completes, with no error
        // state.
        emit(DataState.loading())
        // The try covers both building the repository flow and collecting it, so a failure at
        // either point emits an error state.
        try {
            val singletonAccount = accountManagerSingleton.getActiveAccountOrNull()
            singletonAccount?.let {
                val result = envelopeRepository.advancedSearch(
                    page,
                    limit,
                    folderName,
                    it.name,
                    userLabelName,
                    subject
                )
                // Each list the repository flow produces becomes its own data state, in order.
                result.collect { envelopes -> emit(DataState.data(data = envelopes)) }
            }
        } catch (e: Exception) {
            emit(DataState.error(e.message.toString()))
        }
    }

    fun getEnvelopeByMsguid(
        accountName: String,
        folderName: String,
        msgUid: Long
    ): Flow<EnvelopeModel?> {
        return envelopeRepository.getEnvelopeByMsguid(accountName, folderName, msgUid)
    }

    fun getEnvelopeByQuery(
        page: Int,
        limit: Int,
        folderName: String,
        query: String
    ): Flow<DataState<List<EnvelopeModel>>> = flow {
        // Same shape as advancedSearch: loading first, then data per emission, and nothing after
        // loading if there is no active account.
        emit(DataState.loading())
        try {
            val singletonAccount = accountManagerSingleton.getActiveAccountOrNull()
            singletonAccount?.let {
                envelopeRepository.getEnvelopeByQuery(
                    page,
                    limit,
                    folderName,
                    it.name,
                    query
                ).collect { envelopes -> emit(DataState.data(data = envelopes)) }
            }
        } catch (e: Exception) {
            emit(DataState.error(e.message.toString()))
        }
    }

    fun updateEnvelopeListDatabase(
        accountName: String? = null,
        folderName: String
    ): Flow<DataState<List<EnvelopeModel>>> {
        // Unlike the push variant, a missing account gives only loading and no error, and the
        // listener is never called.
        return flow {
            emit(DataState.loading())
            val singletonAccount = accountManagerSingleton.getActiveAccountOrNull()
            if (singletonAccount == null && accountName.isNullOrEmpty()) {
                return@flow
            }
            // Safe for the same reason as in the push variant: a null accountName implies an
            // active account at this point.
            val activeAccount = accountName ?: singletonAccount!!.name
            emitAll(
                envelopeRepository
                    .updateEnvelopeDatabase(activeAccount, folderName)
                    .map { envelopes -> DataState.data(data = envelopes) }
                    .catch { e ->
                        Log.e("EnvelopeInteractor", "updateEnvelopeListDatabase failed: folder=$folderName", e)
                        emit(DataState.error(e.message.toString()))
                    }
            )
        }
    }

    /**
     * The repository call runs only when the returned flow is collected, not when this suspend
     * function returns. The Long it yields is wrapped as the data state.
     */
    suspend fun envelopeSyncSaveData(
        envelopeSyncHelperModel: EnvelopSyncHelperModel
    ): Flow<DataState<Long>> {
        return flow {
            emit(DataState.loading())
            try {
                val result = envelopeSyncHelperRepository.addEnvelopeSyncData(
                    envelopeSyncHelperModel
                )
                emit(DataState.data(data = result))
            } catch (e: Exception) {
                emit(DataState.error(e.message.toString()))
            }
        }
    }

    // --- Optimistic Delete Support ---

    suspend fun deleteEnvelopesFromLocalDb(msgUids: List<Long>, folderName: String, accountName: String) {
        // Removes only local rows, so the list updates at once; the server side goes through the
        // sync helper.
        envelopeRepository.deleteEnvelopesByMsgUids(msgUids, folderName, accountName)
    }

    suspend fun restoreEnvelopeToLocalDb(envelope: EnvelopeModel) {
        // Puts a single envelope back into the local database.
        envelopeRepository.restoreEnvelope(envelope)
    }

    // --- Deferred Action Execution ---

    suspend fun commitDeferredActions(accountName: String) {
        // Delegates entirely to the sync helper for the given account.
        envelopeSyncHelperRepository.commitDeferredActions(accountName)
    }

    // --- Sync Messages ---

    suspend fun syncMessages(accountName: String) {
        envelopeSyncHelperRepository.syncMessages(accountName)
    }

    suspend fun cancelPendingDelete(accountName: String, folderName: String, msgUid: Long): Int {
        // Returns the repository's Int result unchanged; cancelDeferredDelete ignores it.
        return envelopeSyncHelperRepository.cancelPendingDelete(accountName, folderName, msgUid)
    }

    suspend fun cancelPendingBulkDelete(accountName: String, folderName: String, msgUids: List<Long>): Int {
        return envelopeSyncHelperRepository.cancelPendingBulkDelete(accountName, folderName, msgUids)
    }

    suspend fun deleteOutboxItems(ids: List<Long>) {
        // Deletes outbox rows by their own ids, not by server uids.
        envelopeRepository.deleteOutboxItemsByIds(ids)
    }

    /**
     * Cancels an outbox email before it is sent. Outbox rows reach the list through
     * OutboxModel.toEnvelopeModel(), which puts the outbox row id in msguid.
     */
    suspend fun cancelOutboxEmail(msgUid: Long, folderName: String) {
        // folderName is used only in this log line.
        Log.d("EnvelopeInteractor", "cancelOutboxEmail: id=$msgUid folder=$folderName")
        // Per the note above, msgUid holds an outbox row id, so it is passed straight to the
        // outbox delete.
        envelopeRepository.deleteOutboxItemsByIds(listOf(msgUid))
    }

    /**
     * Runs the account's due queued actions against the server. Deferred deletes wait in the queue
     * until their time, so they can still be undone.
     */
    suspend fun notifyServerInBackground(msgUids: List<Long>, folderName: String, accountName: String) {
        // msgUids and folderName appear only in the log. The sync runs for the whole account, not
        // just these messages.
        Log.d("EnvelopeInteractor", "notifyServerInBackground: uids=$msgUids folder=$folderName account=$accountName")
        envelopeSyncHelperRepository.syncMessages(accountName)
    }

    /**
     * Undo of a deferred delete: drops the queued delete of the active account (one row per uid,
     * or the bulk row) and lifts the local suppression of the uids.
     */
    suspend fun cancelDeferredDelete(folderName: String, msgUids: List<Long>) {
        // Without an active account nothing is cancelled, and the suppression entries stay in
        // place.
        val accountName = accountManagerSingleton.getActiveAccountOrNull()?.name ?: return
        // Exactly one uid uses the single-row cancel, and single() cannot throw here. Any other
        // count, including an empty list, goes to the bulk cancel. For example, uids 7 and 9
        // trigger one bulk call.
        if (msgUids.size == 1) {
            cancelPendingDelete(accountName, folderName, msgUids.single())
        } else {
            cancelPendingBulkDelete(accountName, folderName, msgUids)
        }
        // Suppression is lifted for every uid after the cancel, whatever count the cancel
        // returned.
        msgUids.forEach { DeleteSuppressionStore.clear(accountName, folderName, it) }
    }

    fun resetPagination() {
        // Delegates the paging reset to the repository; this class keeps no paging state itself.
        envelopeRepository.resetPagination()
    }

    fun getAllFolderUnreadMessages(
        folderFullName: String
    ): Flow<DataState<List<Long>>> {
        return flow {
            // Emits loading, then each list of unread uids for the folder. Nothing follows loading
            // when there is no active account.
            emit(DataState.loading())
            try {
                val singletonAccount = accountManagerSingleton.getActiveAccountOrNull()
                singletonAccount?.let {
                    envelopeRepository.getAllFolderUnreadMessages(
                        folderFullName,
                        it.name
                    ).collect { unreadUids -> emit(DataState.data(data = unreadUids)) }
                }
            } catch (e: Exception) {
                emit(DataState.error(e.message.toString()))
            }
        }
    }

    /**
     * Note the parameter order: the repository receives account, folder, uids, flag bit and new
     * value, which differs from this signature.
     */
    fun updateMessagesFlag(
        folderName: String,
        flagNameBit: Int,
        flagNewValue: Boolean,
        msgUidList: List<Long>
    ): Flow<DataState<List<EnvelopeModel>>> {
        return flow {
            emit(DataState.loading())
            try {
                val singletonAccount = accountManagerSingleton.getActiveAccountOrNull()
                singletonAccount?.let {
                    val result = envelopeRepository.updateMessagesFlag(
                        it.name,
                        folderName,
                        msgUidList,
                        flagNameBit,
                        flagNewValue
                    )
                    // Each list of envelopes the repository returns after the flag change becomes
                    // one data state.
                    result.collect { envelopes -> emit(DataState.data(data = envelopes)) }
                }
            } catch (e: Exception) {
                emit(DataState.error(e.message.toString()))
            }
        }
    }

}
