/*
 * Replays queued envelope actions against the server for one account. Each queued record holds an
 * action code and a JSON action. syncMessages reads the records due at the current time, decodes
 * each one by its code, calls the envelope service, and deletes the record only after that step
 * succeeds. The other methods add records, commit deferred actions, and cancel pending deletes
 * through the DAO.
 */
package lv.inbox.v2.sync.envelopes

import android.util.Log
import androidx.work.ListenableWorker
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lv.inbox.v2.messagelist.datasource.server.EnvelopeService
import lv.inbox.v2.sync.envelopes.actions.DeleteAction
import lv.inbox.v2.sync.envelopes.actions.MessagesMove
import lv.inbox.v2.sync.envelopes.actions.MessagesMoveAction

class EnvelopeSyncHelperRepository(
    private val envelopSyncHelperDao: EnvelopSyncHelperDao,
    private val envelopeService: EnvelopeService,
) {

    private val gson: Gson by lazy { Gson() }

    companion object {
        // Serializes concurrent syncMessages() runs per account.
        private val accountSyncMutexes = ConcurrentHashMap<String, Mutex>()

        /**
         * Kotlin's getOrPut on a ConcurrentMap stores one Mutex per account name, and nothing here
         * removes entries.
         */
        private fun mutexForAccount(accountName: String): Mutex =
            accountSyncMutexes.getOrPut(accountName) { Mutex() }
    }

    suspend fun syncMessages(accountName: String): ListenableWorker.Result {
        val mutex = mutexForAccount(accountName)
        // The lock is held across all network calls, so a second run for the same account waits
        // instead of replaying the same records at once.
        mutex.withLock {
            try {
                val envelopeSyncData = envelopSyncHelperDao.getDueEnvelopeSyncData(accountName, System.currentTimeMillis())
                if (envelopeSyncData.isEmpty()) {
                    return ListenableWorker.Result.success()
                }
                // Records are handled in the order the DAO returns them.
                for (envelopeSyncDataModel in envelopeSyncData) {
                    val actionCode = envelopeSyncDataModel.actionCode
                    if (actionCode == SyncAction.ACTION_MOVE.code) {
                        val action = gson.fromJson(envelopeSyncDataModel.action, MessagesMoveAction::class.java)
                        val sourceFolder = action.fromFolder
                        val targetFolder = action.toFolder
                        val uids = action.msguids.toList()
                        val response = envelopeService.moveMessages(
                            accountName,
                            action.fromFolder,
                            MessagesMove(action.msguids.toTypedArray(), action.toFolder),
                        )
                        // Records handled before this one are already deleted, while this record
                        // and all later ones stay stored.
                        if (!response.isSuccess) {
                            return ListenableWorker.Result.failure()
                        }
                    } else if (actionCode == SyncAction.ACTION_DELETE.code) {
                        val action = gson.fromJson(envelopeSyncDataModel.action, DeleteAction::class.java)
                        // The uid list is sent as a JSON array string, for example [5,9].
                        val deleteResponse = envelopeService.deleteMessages(accountName, action.folder, gson.toJson(action.msguids))
                        if (!deleteResponse.isSuccess) {
                            return ListenableWorker.Result.failure()
                        }
                    } else if (actionCode == SyncAction.ACTION_MARK_AS.code) {
                        // Nothing is sent to the server; the record is still removed below.
                    }
                    // This line is reached after a successful move or delete, for mark-as, and for
                    // any unrecognized code, so records with unknown codes are dropped too.
                    envelopSyncHelperDao.deleteEnvelopeSyncData(envelopeSyncDataModel.id)
                }
                return ListenableWorker.Result.success()
            } catch (e: Exception) {
                Log.e("MoveDebug", "syncMessages exception: ${e.message}", e)
                return ListenableWorker.Result.failure()
            }
        }
    }

    suspend fun addEnvelopeSyncData(envelopSyncHelperModel: EnvelopSyncHelperModel): Long {
        // Returns whatever the DAO's add call returns.
        return envelopSyncHelperDao.add(envelopSyncHelperModel)
    }

    suspend fun commitDeferredActions(accountName: String) {
        envelopSyncHelperDao.commitDeferredActions(accountName, System.currentTimeMillis())
    }

    suspend fun cancelPendingDelete(accountName: String, folderName: String, msgUid: Long): Int {
        return envelopSyncHelperDao.deletePendingAction(accountName, SyncAction.ACTION_DELETE.code, folderName, msgUid)
    }

    suspend fun cancelPendingBulkDelete(accountName: String, folderName: String, msgUids: List<Long>): Int {
        // An empty list returns 0 without calling the DAO.
        if (msgUids.isEmpty()) return 0
        // Sorting makes the same set of uids serialize to the same JSON in any input order, for
        // example [9,5] becomes [5,9].
        val sorted = msgUids.sorted()
        val action = gson.toJson(DeleteAction(accountName, folderName, sorted))
        return envelopSyncHelperDao.deletePendingBulkAction(accountName, SyncAction.ACTION_DELETE.code, folderName, action)
    }
}
