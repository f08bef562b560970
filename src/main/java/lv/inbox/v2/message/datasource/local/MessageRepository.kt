/*
 * Exposes message sending, drafts, attachment downloads, message bodies and spam actions from a
 * remote service, plus outbox and folder-count upkeep through two DAOs, as cold Flows and suspend
 * calls. Network work runs only when a returned Flow is collected. The send, draft and attachment
 * calls emit nothing when the service returns null. Message bodies are cached as Gson JSON files
 * in cacheDir, so a repeat read with the same key skips the server.
 */
package lv.inbox.v2.message.datasource.local

import com.google.gson.Gson
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpResponse
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.message.datasource.server.MessageService
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.outbox.data.OutboxDao
import lv.inbox.v2.outbox.model.OutboxModel

class MessageRepository(private val messageService: MessageService,
                        private val cacheDir: File,
                        private val outboxDao: OutboxDao,
                        private val folderDao: FolderDao) {

    fun attachmentDownload(url: String, file: File): Flow<File> = flow {
        messageService.attachmentDownload(url, file)?.let { emit(it) }
    }


    fun sendMessage(requestBody: MultiPartFormDataContent): Flow<HttpResponse> = flow {
        messageService.sendMessage(requestBody)?.let { emit(it) }
    }

    fun saveDraft(requestBody: MultiPartFormDataContent): Flow<HttpResponse>  = flow {
        messageService.saveDraft(requestBody)?.let { emit(it) }
    }

    /**
     * Each collection queries the DAO once and emits a single snapshot; the flow does not re-emit
     * when rows change.
     */
    fun getAllOutboxItemsFlow(): Flow<List<OutboxModel>> = flow {
        emit(outboxDao.getAllOutboxModels())
    }

    fun getQueuedOutboxItemsFlow(): Flow<List<OutboxModel>> = flow {
        emit(outboxDao.getQueuedOutboxModels())
    }

    suspend fun updateOutboxStatus(id: Long, status: Int) {
        outboxDao.updateOutboxStatus(id, status)
    }

    suspend fun resetStuckProcessingToQueued() {
        outboxDao.resetAllProcessingToQueued()
    }

    suspend fun deleteOutboxItem(id: Long) {
        outboxDao.deleteOutboxModelById(id)
    }

    /**
     * Counts every outbox row for this account, whatever its status, and stores that count as the
     * recent value of "INBOX/outbox"; three rows for the account set it to 3.
     */
    suspend fun refreshOutboxBadge(accountName: String) {
        val models = outboxDao.getAllOutboxModels()
        val outboxCount = models.count { it.account == accountName }
        folderDao.updateRecentForFolder(accountName, "INBOX/outbox", outboxCount.toLong())
    }

    suspend fun addOutboxError(id: Long, errorCode: Int, errorMessage: String) {
        outboxDao.addOutboxError(id, errorCode, errorMessage)
    }

    /**
     * The DAO insert happens only when the returned flow is collected, not when this suspend
     * function is called; the emitted id is whatever the insert returns.
     */
    suspend fun saveMessage(outboxItem: OutboxModel): Flow<Long> = flow {
        val id = outboxDao.insert(outboxItem)
        emit(id)
    }

    fun getMessage(
        accountName: String,
        folderName: String,
        msgUid: Long,
        txtType: String = "html",
        peek: Boolean = true,
        remoteImages: Boolean = false,
        maxLen: Long = 512_000L
    ): Flow<Message> = flow {
        // The key joins account, folder, uid, remote-image flag and text type, then URL-encodes it
        // so a slash in a folder name becomes %2F and the key stays a single file name; peek and
        // maxLen are not part of the key.
        val cacheKey = withContext(Dispatchers.IO) {
            URLEncoder.encode(
                "${accountName}_${folderName}_${msgUid}_${remoteImages}.${txtType}",
                Charsets.UTF_8.name()
            )
        }

        // Fetch from the server and cache as JSON on a miss, otherwise read the cached copy
        val file = File(cacheDir, cacheKey)
        // A null server result ends the flow with no emission and no cache file written.
        if (!file.exists()) {
            val message = messageService.getMessageFromServer(
                accountName, folderName, msgUid, txtType, peek, remoteImages, maxLen
            ) ?: return@flow

            withContext(Dispatchers.IO) {
                FileWriter(file).use { writer ->
                    Gson().toJson(message, writer)
                }
            }
            emit(message)
        } else {
            val cachedMessage = withContext(Dispatchers.IO) {
                FileReader(file).use { reader ->
                    Gson().fromJson(reader, Message::class.java)
                }
            }
            emit(cachedMessage!!)
        }
    }

    /**
     * This call and the three after it emit whatever the service returns, with no null check or
     * caching.
     */
    fun reportSpam(accountName: String, folderName: String, msgUid: Long): Flow<Boolean> = flow {
        emit(messageService.reportSpam(accountName, folderName, msgUid))
    }

    fun blockSender(accountName: String, folderName: String, msgUid: Long): Flow<Boolean> = flow {
        emit(messageService.blockSender(accountName, folderName, msgUid))
    }

    fun notSpam(accountName: String, folderName: String, msgUid: Long): Flow<Boolean> = flow {
        emit(messageService.notSpam(accountName, folderName, msgUid))
    }

    fun messageEml(accountName: String, folderName: String, msgUid: Long): Flow<String> = flow {
        emit(messageService.messageEml(accountName, folderName, msgUid))
    }
}
