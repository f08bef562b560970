/*
 * Runs one of three background jobs, chosen by boolean flags in the input data: sending queued
 * outbox messages, recording and syncing a message deletion, or syncing one account. The outbox
 * path first resets stuck rows and sweeps stale staged files. It then takes each queued item,
 * copies non-path attachment URIs into a private stage directory, builds a multipart form and
 * posts it as a draft or a send. On a 2xx response the item and its staged copies are deleted; on
 * any other status the error is stored. The stage directory is shared by the staging step, the
 * orphan sweep and deleteStagedAttachments, and all three recognise its files only by comparing a
 * file's parent directory with it.
 */
package lv.inbox.v2.worker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.google.gson.Gson
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import lv.inbox.mailapp.R
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.FileUtils
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.message.datasource.local.MessageRepository
import lv.inbox.v2.message.model.ComposeAttachment
import lv.inbox.v2.message.model.InternetAddress
import lv.inbox.v2.message.model.MessageData
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.outbox.data.OutboxItem
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperModel
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository
import lv.inbox.v2.sync.envelopes.SyncAction
import lv.inbox.v2.sync.envelopes.actions.DeleteAction
import timber.log.Timber

/**
 * The input flags are checked in order and the first match returns, so if MESSAGE_ACTION and
 * MESSAGE_DELETE are both true, only the outbox branch runs.
 */
@HiltWorker
class SyncDataWorker @Inject constructor(
    context: Context,
    workerParams: WorkerParameters,
    private val envelopeSyncHelperRepository: EnvelopeSyncHelperRepository,
    private val envelopSyncHelperDao: EnvelopSyncHelperDao,
    internal val messageRepository: MessageRepository,
    private val envelopeInteractor: EnvelopeInteractor,
) : CoroutineWorker(context, workerParams) {

    /**
     * MESSAGE_ACTION and MESSAGE_DELETE are read as booleans and ACTIVE_ACCOUNT as a string; the
     * delete branch also reads the literal keys "accountName", "folderName" and "msguid".
     */
    companion object {
        const val ACTIVE_ACCOUNT = "ACTIVE_ACCOUNT"
        const val MESSAGE_ACTION = "MESSAGE_ACTION"
        const val MESSAGE_DELETE = "MESSAGE_DELETE"
        /**
         * The delete branch retries while runAttemptCount is below this, so runs with counts 0 to
         * 4 may retry and the run with count 5 fails.
         */
        private const val MAX_SYNC_RETRY_ATTEMPTS = 5
        /**
         * Stored through addOutboxError when a local attachment cannot be opened; being negative,
         * it differs from any HTTP status value that handleMessageError stores as a fallback.
         */
        private const val ERROR_CODE_MISSING_ATTACHMENT = -1001
        // Sub-directory of filesDir where copies of outbox attachments are
        // staged so the background worker can read them later.
        private const val OUTBOX_STAGE_DIR = "outbox-attachments"
        // 6-hour grace period before the orphan sweep considers a staged file for deletion
        private const val SWEEP_GRACE_MS = 6L * 60 * 60 * 1000
    }

    /**
     * The notification id is the current time in milliseconds cut to its low 32 bits, so it can be
     * negative and changes between calls.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = createNotification()
        return ForegroundInfo(System.currentTimeMillis().toInt(), notification)
    }

    override suspend fun doWork(): Result {
        // Outbox branch: every exception that escapes the per-item handling ends in Result.failure
        // below.
        if (inputData.getBoolean(MESSAGE_ACTION, false)) {
            try {
                val context = applicationContext
                // Set by any item whose processing throws; the loop still goes on to the remaining
                // items, and the flag only decides between retry and success at the end.
                var hasNetworkError = false
                // Put rows left in PROCESSING by an interrupted run back into the queue.
                messageRepository.resetStuckProcessingToQueued()
                // Remove staged attachment copies that no outbox item references anymore.
                sweepOrphanStagedAttachments(context)
                // Each OutboxModel is decoded by fromOutboxModel inside the flow, so a malformed
                // JSON column throws outside the per-item try and reaches the outer catch.
                messageRepository.getQueuedOutboxItemsFlow().map { list ->
                    list.map { fromOutboxModel(it) }
                }.collect { items ->
                    for (item in items) {
                        try {
                            // The item gets status 2 before any work; both the missing-attachment
                            // path and the exception path later set status 1.
                            messageRepository.updateOutboxStatus(item.id.toLong(), 2)

                            val sendOnDate = if (item.sendOn > 0) Date(item.sendOn) else Date()

                            // Copy attachments that are not plain file paths into our own
                            // stage directory and point the attachment at the copy, so the
                            // worker can reopen them later.
                            if (AndroidUtils.isPostKitKat()) {
                                item.payload.attachment.forEach { attachment ->
                                    val uri = attachment.uri ?: return@forEach
                                    if (uri.toString().startsWith("/")) return@forEach
                                    try {
                                        val inputStream = context.contentResolver.openInputStream(uri)
                                        // mkdirs runs for each attachment and does nothing when
                                        // the directory already exists.
                                        val stageDir = File(context.filesDir, OUTBOX_STAGE_DIR).apply { mkdirs() }
                                        // Random file name for the staged copy.
                                        val stagedFile = File(stageDir, UUID.randomUUID().toString())
                                        FileUtils.toFile(inputStream, stagedFile)
                                        attachment.setUri(Uri.parse("file://${stagedFile.path}"))
                                    } catch (_: IOException) {
                                        // Leave the original URI; the actual upload in the
                                        // multipart builder will still try openInputStream.
                                    }
                                }
                            }

                            // Holds the name of the first local attachment that could not be
                            // opened; it is set inside the form builder and checked once the form
                            // is built, and after it is set the remaining attachments are skipped.
                            var missingAttachmentError: String? = null
                            // formData builds its list of parts at once, so the attachment bytes
                            // are read here, before any request is made.
                            val multipartContent = MultiPartFormDataContent(
                                formData {
                                    item.payload.personalFrom?.let { append("personal-from", it) }
                                    // Each sender adds its own "email-from" part under the same
                                    // repeated key.
                                    item.payload.emailFrom?.let { senders ->
                                        if (senders.isNotEmpty()) {
                                            senders.forEach { sender ->
                                                append("email-from", sender.address)
                                            }
                                        }
                                    }
                                    // Recipients become indexed keys: two To addresses give
                                    // "to[0]" and "to[1]", and the same pattern holds for cc and
                                    // bcc.
                                    item.payload.toInetAddress.forEachIndexed { index, address ->
                                        append("to[$index]", address.toEncodedString())
                                    }
                                    item.payload.ccInetAddress.forEachIndexed { index, address ->
                                        append("cc[$index]", address.toEncodedString())
                                    }
                                    item.payload.bccInetAddress.forEachIndexed { index, address ->
                                        append("bcc[$index]", address.toEncodedString())
                                    }
                                    append("subject", item.payload.subject)
                                    append("message", item.payload.message)
                                    append("texttype", "HTML")

                                    // These actions refer to an earlier server message. A null
                                    // folder is sent as "INBOX/draft" and a null flag as an empty
                                    // string.
                                    if (
                                        item.action == ComposeAction.REPLY_ALL.action ||
                                        item.action == ComposeAction.REPLY.action ||
                                        item.action == ComposeAction.FORWARD.action ||
                                        item.action == ComposeAction.DRAFT.action ||
                                        item.action == ComposeAction.CONTINUE_FROM_DRAFT.action
                                    ) {
                                        append("ref-message.folder", item.payload.folder ?: "INBOX/draft")
                                        append("ref-message.msguid", item.payload.msguid)
                                        append("flag", item.flag ?: "")
                                    }

                                    // The index comes from the full attachment list, so local
                                    // entries leave gaps: with [local, remote, remote] the keys
                                    // are attachment-refs[1] and attachment-refs[2].
                                    if (
                                        item.action == ComposeAction.FORWARD.action ||
                                        item.action == ComposeAction.DRAFT.action ||
                                        item.action == ComposeAction.CONTINUE_FROM_DRAFT.action
                                    ) {
                                        item.payload.attachment.forEachIndexed { index, attachment ->
                                            // network attachments should be reused from previous server message
                                            if (!attachment.isLocal) {
                                                append("ref-message.attachment-refs[$index]", attachment.id.toString())
                                            }
                                        }
                                    }

                                    try {
                                        // This loop walks payload.attachments, while the staging
                                        // and reference loops above walk payload.attachment.
                                        item.payload.attachments.forEach { attachment ->
                                            if (missingAttachmentError != null) return@forEach
                                            // update(context) runs before inputStream is checked,
                                            // so the null check below sees the state after update.
                                            attachment.update(context)
                                            // If the attachment points to a local file that no
                                            // longer exists or can't be opened, abort the send
                                            // instead of silently posting a message missing
                                            // that attachment.
                                            if (attachment.isLocal && attachment.inputStream == null) {
                                                missingAttachmentError = attachment.name
                                                return@forEach
                                            }
                                            // use closes the stream after the whole file has been
                                            // read into memory; the part is added under the key
                                            // "attachment", with a Content-Disposition naming the
                                            // field "files" and carrying the attachment's name as
                                            // the filename.
                                            attachment.inputStream?.use { inputStream ->
                                                val fileBytes = inputStream.readBytes()
                                                val headers = HeadersBuilder().apply {
                                                    append(HttpHeaders.ContentDisposition, "form-data; name=\"files\"; filename=\"${attachment.name}\"")
                                                    append(HttpHeaders.ContentType, ContentType.Application.OctetStream.toString())
                                                }.build()
                                                append(
                                                    key = "attachment",
                                                    value = fileBytes,
                                                    headers = headers
                                                )
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // The exception is rethrown after logging, so it reaches
                                        // the per-item catch, which sets status 1 and requests a
                                        // retry.
                                        Timber.tag("SyncDataWorker").w(e, "Error attaching files")
                                        throw e
                                    }
                                }
                            )

                            val missingName = missingAttachmentError
                            // continue moves to the next item without a request and without
                            // setting hasNetworkError, so this item alone never causes a retry;
                            // its staged copies stay until the sweep finds them unreferenced.
                            if (missingName != null) {
                                // Don't retry for permanently-missing files:
                                // persist a user-readable error and update the item's status.
                                messageRepository.addOutboxError(
                                    item.id.toLong(),
                                    ERROR_CODE_MISSING_ATTACHMENT,
                                    "Attachment '$missingName' is no longer available on this device. Please re-add it and resend the message.",
                                )
                                messageRepository.updateOutboxStatus(item.id.toLong(), 1)
                                // No network error.
                                continue
                            }

                            // DRAFT items go to saveDraft and all other actions go to sendMessage;
                            // both responses are handled the same way.
                            if (item.action == ComposeAction.DRAFT.action) {
                                val result = messageRepository.saveDraft(multipartContent)
                                result.collect { response ->
                                    val statusCode = response.status.value
                                    // Only 2xx counts as success. A response such as 400 is stored
                                    // through handleMessageError and does not set hasNetworkError,
                                    // so it does not cause a retry.
                                    if (statusCode in 200..299) {
                                        messageRepository.deleteOutboxItem(item.id.toLong())
                                        messageRepository.refreshOutboxBadge(item.accountName)
                                        deleteStagedAttachments(context, item.payload.attachments)
                                    } else {
                                        handleMessageError(item.id.toLong(), response)
                                    }
                                }
                            } else {
                                val result = messageRepository.sendMessage(multipartContent)
                                result.collect { response ->
                                    val statusCode = response.status.value
                                    if (statusCode in 200..299) {
                                        messageRepository.deleteOutboxItem(item.id.toLong())
                                        messageRepository.refreshOutboxBadge(item.accountName)
                                        deleteStagedAttachments(context, item.payload.attachments)
                                    } else {
                                        handleMessageError(item.id.toLong(), response)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Network or unexpected error: update this item's status
                            // and request a retry of the whole work.
                            messageRepository.updateOutboxStatus(item.id.toLong(), 1)
                            hasNetworkError = true
                        }
                    }
                }
                // Missing attachments and non-2xx responses count as handled, so only an exception
                // thrown while processing an item turns the run into a retry.
                return if (hasNetworkError) Result.retry() else Result.success()
            } catch (e: Exception) {
                // Reached when the reset, the sweep setup or the outbox decoding throws; this
                // gives a failure, with no retry.
                return Result.failure()
            }
        }
        if (inputData.getBoolean(MESSAGE_DELETE, false)) {
            // The !! calls throw when a key is absent, and this branch has no catch around them.
            val account = inputData.getString("accountName")!!
            val folder = inputData.getString("folderName")!!
            // A missing "msguid" becomes -1, which is passed into the DeleteAction list as it is.
            val messageId = inputData.getLong("msguid", -1L)
            val action = SyncAction.ACTION_DELETE.code
            // The delete request is stored as Gson JSON text inside the helper model, tagged with
            // the ACTION_DELETE code.
            val json = Gson().toJson(DeleteAction(inputData.getString("accountName")!!, folder, listOf(messageId)))
            val data = EnvelopSyncHelperModel(actionCode = action, action = json, account = account)
            var savedSuccess = false
            // savedSuccess becomes true if any emission carries non-null data; if none does, the
            // run fails without syncing.
            envelopeInteractor.envelopeSyncSaveData(data).collect {
                if(it.data != null) savedSuccess = true
            }
            if (!savedSuccess) return Result.failure()
            val accountName = inputData.getString("accountName")!!
            // Only a Success from syncMessages completes the work; any other result retries until
            // the attempt limit is reached.
            return when (envelopeSyncHelperRepository.syncMessages(accountName)) {
                is Result.Success -> Result.success()
                else -> if (runAttemptCount < MAX_SYNC_RETRY_ATTEMPTS) {
                    Result.retry()
                } else {
                    Result.failure()
                }
            }

        }
            // Default branch: a missing ACTIVE_ACCOUNT fails the run, and the result of
            // syncMessages is not inspected, so this branch returns success once the call returns.
            val account = inputData.getString(ACTIVE_ACCOUNT) ?: return Result.failure()
            envelopeSyncHelperRepository.syncMessages(account)
            return Result.success()
    }

    /**
     * Orphan sweep: deletes staged attachment files in
     * outbox-attachments/ that are no longer referenced by any outbox item
     * (i.e. the item was sent or deleted before the worker could clean up).
     *
     * Files younger than SWEEP_GRACE_MS are never touched.
     */
    private suspend fun sweepOrphanStagedAttachments(context: Context) {
        val stageDir = File(context.filesDir, OUTBOX_STAGE_DIR)
        if (!stageDir.isDirectory) return
        // listFiles returns null on an I/O error, and that ends the sweep with nothing deleted.
        val allFiles = stageDir.listFiles() ?: return
        if (allFiles.isEmpty()) return

        // Example: with now at 100,000,000 ms the cutoff is 78,400,000, so a file last modified at
        // 80,000,000 is kept.
        val cutoff = System.currentTimeMillis() - SWEEP_GRACE_MS
        val candidates = allFiles.filter { it.lastModified() <= cutoff }
        if (candidates.isEmpty()) return

        // Collect all staged filenames that are still referenced by any current
        // outbox item, regardless of status.
        val referencedFiles = mutableSetOf<String>()
        try {
            // Items with any status count as references. A payload that fails to decode adds no
            // references, so old staged files belonging to it can still be deleted.
            messageRepository.getAllOutboxItemsFlow().collect { outboxModels ->
                for (model in outboxModels) {
                    val data = runCatching {
                        Json.decodeFromString<MessageData>(model.payload)
                    }.getOrNull() ?: continue
                    for (attachment in data.attachment) {
                        var uriStr = attachment.uri?.toString() ?: continue
                        if (uriStr.startsWith("file://")) {
                            uriStr = uriStr.removePrefix("file://")
                        } else if (!uriStr.startsWith("/")) {
                            continue
                        }
                        val f = File(uriStr)
                        // File equality compares path strings, so this matches only when the
                        // parent path is written exactly as File(filesDir, OUTBOX_STAGE_DIR)
                        // writes it.
                        if (f.parentFile == stageDir) {
                            referencedFiles.add(f.name)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // If the outbox cannot be read, the referenced set is incomplete, so the sweep returns
            // before deleting anything.
            Timber.tag("SyncDataWorker").e(e, "Orphan sweep aborted: outbox read failed")
            return
        }

        var deleted = 0
        for (file in candidates) {
            // A delete that throws or returns false is not counted.
            if (file.name !in referencedFiles) {
                // File is old and no longer referenced — safe to reap.
                if (runCatching { file.delete() }.getOrDefault(false)) deleted++
            }
        }
        if (deleted > 0) {
            Timber.tag("SyncDataWorker").d("Orphan sweep deleted $deleted staged file(s)")
        }
    }

    /**
     * Deletes staged-attachment copies referenced by the given outbox item once
     * the send/draft call has returned a successful HTTP status. No-op for content://
     * URIs -- we only clean up files we created in [OUTBOX_STAGE_DIR].
     */
    private fun deleteStagedAttachments(
        context: Context,
        attachments: List<ComposeAttachment>,
    ) {
        val stageDir = File(context.filesDir, OUTBOX_STAGE_DIR)
        for (attachment in attachments) {
            val uriStr = attachment.uri?.toString() ?: continue
            // Accept both file:// URIs and bare absolute paths.
            val path = when {
                uriStr.startsWith("file://") -> uriStr.removePrefix("file://")
                uriStr.startsWith("/") -> uriStr
                else -> continue
            }
            // As in the sweep, a file is treated as staged only when its parent path equals the
            // stage directory.
            val file = File(path)
            // Only touch files we created in our stage dir -- never collide
            // with an arbitrary user-chosen absolute path.
            if (file.parentFile != stageDir) continue
            if (file.exists()) {
                // Errors are ignored here. Because the outbox item was already deleted, any copy
                // left behind has no reference and is removed by a later sweep once it is older
                // than the grace period.
                runCatching { file.delete() }
            }
        }
    }

    /**
     * The stored pair comes from the JSON body if it parses, with each missing field falling back
     * to the HTTP status. Otherwise it is the status code plus the body text, or the status
     * description when the body is blank. Example: 503 with an empty body stores (503, "Service
     * Unavailable"); {"code":4021} stores (4021, the status description).
     */
    internal suspend fun handleMessageError(messageId: Long, response: HttpResponse) {
        val message = response.bodyAsText()
        // try to parse an error body {"code":NNNN,"error":"..."}
        val parsed = runCatching {
            val obj = Json.parseToJsonElement(message).jsonObject
            // If "code" is present but is not an integer, .int throws, and the whole parse falls
            // back to the status code and the raw body.
            val code = obj["code"]?.jsonPrimitive?.int
            val err = obj["error"]?.jsonPrimitive?.content
            Pair(code ?: response.status.value, err ?: response.status.description)
        }.getOrDefault(Pair(response.status.value, if (message.isBlank()) response.status.description else message))
        messageRepository.addOutboxError(messageId, parsed.first, parsed.second)
        messageRepository.updateOutboxStatus(messageId, 1)
    }

    private fun createNotification(): Notification {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26 on; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "worker_channel",
                "Worker Notifications",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The builder is given only a small icon, and below API 26 the channel id is ignored.
        return NotificationCompat.Builder(applicationContext, "worker_channel")
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()
    }

    /**
     * The payload, envTo and fromEmail columns are decoded as JSON, and a malformed value throws
     * to the caller. Every other field is copied straight across, with account renamed to
     * accountName and triesCount to tryCount.
     */
    fun fromOutboxModel(outboxModel: OutboxModel): OutboxItem {
        val payload = Json.decodeFromString<MessageData>(outboxModel.payload)
        val toInetAddress = Json.decodeFromString(ListSerializer(InternetAddress.serializer()), outboxModel.envTo)
        val fromEmail = Json.decodeFromString(ListSerializer(InternetAddress.serializer()), outboxModel.fromEmail)

        return OutboxItem(
            id = outboxModel.id,
            action = outboxModel.action,
            flag = outboxModel.flag,
            accountName = outboxModel.account,
            payload = payload,
            subject = outboxModel.envSubject,
            tos = toInetAddress,
            tryCount = outboxModel.triesCount,
            status = outboxModel.status,
            sendOn = outboxModel.sendOn,
            lastError = outboxModel.lastError,
            folder = outboxModel.folder,
            msguid = outboxModel.msgUid,
            attachmentDataNetwork = outboxModel.attachmentDataNetwork,
            hasAttachment = outboxModel.hasAttachment,
            fromEmail = fromEmail
        )
    }
}
