package lv.inbox.v2.login

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.labels.data.local.UserLabelsDao
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDao
import lv.inbox.v2.messagelist.datasource.local.FolderStateDao
import lv.inbox.v2.messagelist.datasource.local.MsgUIDSetDao
import lv.inbox.v2.outbox.data.OutboxDao
import lv.inbox.v2.promotion.data.PromotionListDao
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao

@Singleton
class DatabaseCleanupManager @Inject constructor(
    private val envelopeDao: EnvelopeDao,
    private val folderDao: FolderDao,
    private val userLabelsDao: UserLabelsDao,
    private val envelopSyncHelperDao: EnvelopSyncHelperDao,
    private val msgUIDSetDao: MsgUIDSetDao,
    private val folderStateDao: FolderStateDao,
    private val outboxDao: OutboxDao,
    private val promotionListDao: PromotionListDao,
) {
    companion object {
        private const val TAG = "DatabaseCleanupManager"
    }

    /**
     * Clear ALL local databases for a specific account
     * This includes: envelopes, folders, labels, sync helpers, UID sets, folder states, outbox, and promotions
     */
    suspend fun clearAllDatabasesForAccount(accountName: String) =
        withContext(Dispatchers.IO) {
            try {
                // Count INBOX envelopes before deleting; -1 if the query fails
                val envelopesBeforeDelete = withContext(Dispatchers.IO) {
                    // The inner catch turns a failed count into -1 so that the deletes below still
                    // run.
                    try {
                        // Counts at most 1000 INBOX envelopes (page size 1000, offset 0), so a
                        // larger inbox still reads as 1000.
                        envelopeDao.getEnvelopes(1000, 0, "INBOX", accountName).size
                    } catch (e: Exception) {
                        -1
                    }
                }

                // Clear envelope data
                envelopeDao.deleteAllEnvelopesForAccount(accountName)

                // Clear folder data
                folderDao.deleteFoldersByAccount(accountName)

                // Clear outbox
                outboxDao.deleteOutboxForAccount(accountName)

                // Clear sync helper data
                envelopSyncHelperDao.deleteEnvelopeSyncDataForAccount(accountName)

                // Clear UID sets
                msgUIDSetDao.deleteAllMsgUidSetForAccount(accountName)

                // Clear folder states
                folderStateDao.deleteFolderStateForAccount(accountName)

                // Clear global tables
                // Note: These are not account-specific, so we clear all
                userLabelsDao.deleteAllLabels()
                // Labels and promotions are cleared for every account, not just accountName, so
                // other signed-in accounts lose them too.
                promotionListDao.deleteAllPromotions()
            } catch (e: Exception) {
                Log.e(TAG, "Error during database cleanup for account: $accountName", e)
                // Rethrowing lets the caller see the failure; deletes after the failing step are
                // skipped, and those already run are not undone here.
                throw e
            }
        }

    /**
     * Clear ALL local databases completely
     * Use with caution - this will delete everything!
     */
    suspend fun clearAllDatabases() {
        // Every delete runs on the IO dispatcher, so callers may invoke this from the main thread.
        withContext(Dispatchers.IO) {
            try {
                envelopeDao.deleteAllEnvelopes()
                folderDao.deleteAllFolders()
                outboxDao.deleteAllOutbox()
                envelopSyncHelperDao.deleteAllEnvelopeSyncData()
                msgUIDSetDao.deleteAllMsgUidSet()
                folderStateDao.deleteAllFolderState()
                userLabelsDao.deleteAllLabels()
                promotionListDao.deleteAllPromotions()
                Log.d(TAG, "Full database cleanup completed successfully")
            } catch (e: Exception) {
                Log.e(TAG, "Error during full database cleanup", e)
                // Deletes after the failing one are skipped, and the success message is never
                // logged.
                throw e
            }
        }
    }
}
