package lv.inbox.v2.folderlist.datasource.local

import android.util.Log

import io.ktor.client.statement.HttpResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import lv.inbox.v2.folderlist.datasource.server.FolderService
import lv.inbox.v2.folderlist.model.AccountWithRecent
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.outbox.data.OutboxDao

class FolderRepository(
    private val folderDao: FolderDao,
    private val outboxDao: OutboxDao,
    private val folderService: FolderService,
) {
    /**
     * The whole account list is emitted after one folder is updated, and all of it runs on IO.
     */
    fun refreshAndObserve(account: String, folder: String): Flow<List<FolderModel>> = flow {
        val updatedFolder = folderService.folderInfo(account, folder)
        folderDao.updateFolder(updatedFolder)
        emit(folderDao.getFolderList(account))
    }.flowOn(Dispatchers.IO)

    fun getFolderList(accountName: String): Flow<List<FolderModel>> = flow {
        val folders = folderDao.getFolderList(accountName)
        // The cached list is emitted first only when it has rows, so collectors may get two
        // emissions: cache, then network.
        if (folders.isNotEmpty()) {
            emit(folders)
        }
        // Only the network call is moved to IO here; the DAO calls run in the collector's context.
        val networkFolders = withContext(Dispatchers.IO) { folderService.getFolderList(accountName, true) }
        if (networkFolders.isNotEmpty()) {
            networkFolders.forEach { it.account = accountName }
            // Stored folders for the account are replaced only when the server returns a non-empty
            // list, so an empty response keeps the cached rows.
            val allOutbox = outboxDao.getAllOutboxModels()
            // The Outbox row goes right after "INBOX/social", or at the end if there is none. For
            // example, social at index 3 puts Outbox at 4, and five folders without social put it
            // at 5.
            val indexOfSocialFolder = networkFolders.indexOfFirst { it.fullname == "INBOX/social" }
            val newList = networkFolders.toMutableList().apply {
                add(
                    indexOfSocialFolder.takeUnless { it == -1 }?.plus(1) ?: size,
                    FolderModel(
                        fullname = "INBOX/outbox",
                        name = "Outbox",
                        recent = allOutbox.count { it.account == accountName }.toLong(),
                        account = accountName
                    )
                )
            }
            // Not cancellable: a newer loadFolders cancels this one, and a cancel between the
            // delete and the insert would leave the account without stored folders.
            withContext(NonCancellable) {
                folderDao.deleteFoldersByAccount(accountName)
                try {
                    folderDao.insertFolderList(newList)
                } catch (e: Exception) {
                    folderDao.insertFolderList(folders)
                    throw e
                }
            }
            emit(newList)
        }
    }

    fun getAllFoldersRecents(): Flow<List<AccountWithRecent>> = flow {
        val accountsWithRecent = withContext(Dispatchers.IO) {
            folderDao.allRecent(blacklistFolderRecent)
        }
        emit(accountsWithRecent)
    }

    /**
     * Refresh folders for an account using an explicitly provided auth token.
     */
    suspend fun refreshFoldersForAccount(accountName: String, authToken: String) {
        withContext(Dispatchers.IO) {
            try {
                val networkFolders =
                    folderService.getFolderListWithToken(accountName, authToken)
                // An empty server list leaves the stored folders as they are.
                if (networkFolders.isEmpty()) return@withContext
                networkFolders.forEach { it.account = accountName }
                val allOutbox = outboxDao.getAllOutboxModels()
                val indexOfSocialFolder =
                    networkFolders.indexOfFirst { it.fullname == "INBOX/social" }
                val newList = networkFolders.toMutableList().apply {
                    add(
                        indexOfSocialFolder.takeUnless { it == -1 }?.plus(1) ?: size,
                        FolderModel(
                            fullname = "INBOX/outbox",
                            name = "Outbox",
                            recent = allOutbox.count { it.account == accountName }.toLong(),
                            account = accountName
                        )
                    )
                }
                // Delete and insert come after the list is built, so a failure while fetching or
                // counting leaves the stored folders untouched. Errors are logged, not rethrown.
                folderDao.deleteFoldersByAccount(accountName)
                folderDao.insertFolderList(newList)
            } catch (e: Exception) {
                Log.e("FolderRepository", "Failed to refresh folders for $accountName", e)
            }
        }
    }

    fun getLocalFolders(accountName: String): Flow<List<FolderModel>> = flow {
        val folders = folderDao.getFolderList(accountName)
        emit(folders)
    }

    fun createFolder(accountName: String, newFolderName: String): Flow<List<FolderModel>> = flow {
        // The folder is created before the list is fetched, so the new folder can appear in the
        // list. If creation throws, the flow fails without refreshing.
        folderService.createFolder(newFolderName)
        val networkFolders = withContext(Dispatchers.IO) { folderService.getFolderList(accountName, true) }
        if (networkFolders.isNotEmpty()) {
            networkFolders.forEach { it.account = accountName }
            val allOutbox = outboxDao.getAllOutboxModels()
            val indexOfSocialFolder = networkFolders.indexOfFirst { it.fullname == "INBOX/social" }
            val newList = networkFolders.toMutableList().apply {
                add(
                    indexOfSocialFolder.takeUnless { it == -1 }?.plus(1) ?: size,
                    FolderModel(
                        fullname = "INBOX/outbox",
                        name = "Outbox",
                        recent = allOutbox.count { it.account == accountName }.toLong(),
                        account = accountName
                    )
                )
            }
            // Unlike getFolderList, this inserts without deleting the account's existing rows
            // first.
            folderDao.insertFolderList(newList)
            emit(newList)
        }
    }

    /**
     * Emits a single response, and errors reach the collector.
     */
    fun turnOffNotificationToFolder(folderName: String): Flow<HttpResponse> = flow {
        val response = folderService.turnOffNotificationToFolder(folderName)
        emit(response)
    }

    fun turnOnNotificationToFolder(folderName: String): Flow<HttpResponse> = flow {
        val response = folderService.turnOnNotificationToFolder(folderName)
        emit(response)
    }

    fun purgeFolder(folderName: String): Flow<HttpResponse> = flow {
        val response = folderService.purgeFolder(folderName)
        emit(response)
    }

    fun renameFolder(folderName: String, newFolderName: String): Flow<HttpResponse> = flow {
        val response = folderService.renameFolder(folderName, newFolderName)
        emit(response)
    }

    fun deleteFolder(folderFullName: String): Flow<HttpResponse> = flow {
        val response = folderService.deleteFolder(folderFullName)
        emit(response)
    }

    /**
     * Update the outbox recent count in folder list based on current outbox model count.
     */
    suspend fun updateOutboxRecentCount(accountName: String) {
        withContext(Dispatchers.IO) {
            val allOutbox = outboxDao.getAllOutboxModels()
            // Only outbox models of this account are counted.
            val outboxCount = allOutbox.count { it.account == accountName }.toLong()
            folderDao.updateRecentForFolder(accountName, "INBOX/outbox", outboxCount)
        }
    }

    /**
     * Clear recent count for a specific folder (mark as read).
     * Tries the server first, then clears locally; if anything fails, clears locally again.
     */
    suspend fun clearRecentForFolder(accountName: String, folderFullName: String) {
        withContext(Dispatchers.IO) {
            try {
                // The local clear runs only after the server call returns. On any failure it is
                // tried again locally, and a second failure is swallowed.
                folderService.clearRecent(accountName, folderFullName)
                folderDao.clearRecentForFolder(accountName, folderFullName)
            } catch (e: Exception) {
                // Fall back to a local-only clear
                try {
                    folderDao.clearRecentForFolder(accountName, folderFullName)
                } catch (e: Exception) {
                }
            }
        }
    }
}
