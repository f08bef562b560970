/*
 * Wraps the message repository in cold flows of DataState for the active account, and also decodes
 * stored outbox rows and starts attachment downloads through the system DownloadManager. Every
 * flow method emits a loading state first. It then emits one data state for each value the
 * repository emits, or an error state when the work fails. Nothing runs until a flow is collected,
 * so the active account is looked up again at each collection. The class holds no mutable state of
 * its own beyond the two injected dependencies.
 */
package lv.inbox.v2.message

import android.accounts.Account
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.CookieManager
import android.webkit.MimeTypeMap

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpResponse

import java.io.File
import java.nio.channels.UnresolvedAddressException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.AppConfig
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.message.datasource.local.MessageRepository
import lv.inbox.v2.message.model.InternetAddress
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.message.model.MessageData
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.network.NetworkError
import lv.inbox.v2.outbox.data.OutboxItem
import lv.inbox.v2.outbox.model.OutboxModel

class MessageInteractor(
    private val messageRepository: MessageRepository,
    private val accountManagerSingleton: AccountManagerSingleton,
) {
    fun getMessage(
        folderName: String,
        msgUid: Long
    ): Flow<DataState<Message>> = flow {
        emit(DataState.loading<Message>())
        // The account is read when the flow is collected, not when getMessage is called. With no
        // account, a single error follows the loading state and the repository is never called.
        val activeAccount: Account? = accountManagerSingleton.getActiveAccountOrNull()
        if (activeAccount == null) {
            emit(DataState.error("No active account"))
            return@flow
        }
        // emitAll forwards every message the repository flow emits, each wrapped as a data state.
        emitAll(
            messageRepository
                .getMessage(activeAccount.name, folderName, msgUid)
                .map { messageModel ->
                    DataState.data<Message>(null, messageModel)
                }
                .catch { e ->
                    val error: String =
                        if ((e == NetworkError.NoInternetOrDns) || (e is UnresolvedAddressException)) {
                            "No internet connection"
                        } else { "" }
                    // Only a NoInternetOrDns error (matched by equality) or an
                    // UnresolvedAddressException gets a readable text. Any other throwable becomes
                    // an error state with an empty message.
                    emit(DataState.error<Message>(error))
                })
    }

    fun sendMessage(requestBody: MultiPartFormDataContent): Flow<DataState<HttpResponse>> = flow {
        emit(DataState.loading<HttpResponse>())
        try {
            messageRepository.sendMessage(requestBody).collect { httpResponse: HttpResponse ->
                emit(DataState.data(null, httpResponse))
            }
        } catch (e: Exception) {
            // If the exception has no message, toString on the null gives the text "null".
            emit(DataState.error(e.message.toString()))
        }
    }

    fun saveMessage(outboxItem: OutboxModel): Flow<DataState<Long>> = flow {
        emit(DataState.loading<Long>())

        try {
            // refreshOutboxBadge runs for each saved id before its data state is emitted, so
            // collectors see the id only after the badge refresh returns.
            messageRepository.saveMessage(outboxItem).collect { uuid: Long ->
                messageRepository.refreshOutboxBadge(outboxItem.account)
                emit(DataState.data(null, uuid))
            }
        } catch (e: Exception) {
            emit(DataState.error(e.message.toString()))
        }
    }

    /**
     * The payload column is decoded as MessageData, and envTo and fromEmail as lists of
     * InternetAddress. Malformed JSON makes kotlinx.serialization throw, and nothing here catches
     * it.
     */
    fun fromOutboxModel(outboxModel: OutboxModel): OutboxItem =
        OutboxItem(
            id = outboxModel.id,
            action = outboxModel.action,
            flag = outboxModel.flag,
            accountName = outboxModel.account,
            payload = Json.decodeFromString<MessageData>(outboxModel.payload),
            subject = outboxModel.envSubject,
            tos = Json.decodeFromString(ListSerializer(InternetAddress.serializer()), outboxModel.envTo),
            tryCount = outboxModel.triesCount,
            status = outboxModel.status,
            sendOn = outboxModel.sendOn,
            lastError = outboxModel.lastError,
            folder = outboxModel.folder,
            msguid = outboxModel.msgUid,
            attachmentDataNetwork = outboxModel.attachmentDataNetwork,
            hasAttachment = outboxModel.hasAttachment,
            fromEmail = Json.decodeFromString(ListSerializer(InternetAddress.serializer()), outboxModel.fromEmail),
        )

    /**
     * Returns the DownloadManager id of the queued download. The default authToken is fetched from
     * the account singleton on each call that omits it.
     */
    fun enqueueToPublicDownloadsDM(
        context: Context,
        baseUrl: String = AppConfig.url("https://api.mailservice.example"),
        href: String,
        rawName: String?,
        mimeHint: String?,
        authToken: String? = accountManagerSingleton.getAuthToken()
    ): Long {
        val absoluteUrl = if (href.startsWith("http")) href
        else baseUrl.trimEnd('/') + (if (href.startsWith("/")) href else "/$href")

        val baseName = rawName ?: "file_${System.currentTimeMillis()}"
        // Replaces each of \ / : * ? " < > | with an underscore, e.g. "a/b:c.pdf" becomes
        // "a_b_c.pdf". A blank result falls back to a timestamp name.
        val safeName = baseName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
            .ifBlank { "file_${System.currentTimeMillis()}" }

        // ext is the text after the last dot, or empty without a dot. For example, "Report.PDF"
        // looks up "pdf"; when the map has no entry, the lowercased hint is used, then
        // application/octet-stream.
        val ext = safeName.substringAfterLast('.', "")
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase())
            ?: mimeHint?.lowercase() ?: "application/octet-stream"

        val baseUri = Uri.parse(baseUrl)
        val targetUri = Uri.parse(absoluteUrl)
        val sameOriginAsBase = targetUri.scheme.equals(baseUri.scheme, ignoreCase = true) &&
            targetUri.host.equals(baseUri.host, ignoreCase = true) &&
            targetUri.port == baseUri.port

        // Scheme plus host only, with port and path dropped. This value only feeds the hasCookie
        // flag below.
        val cookieHost = Uri.parse(absoluteUrl).let { "${it.scheme}://${it.host}" }
        val cookieHeader = CookieManager.getInstance().getCookie(cookieHost)

        // Builds the request for either the public Downloads dir or the app's own files dir.
        fun build(useExternalPublicDir: Boolean): DownloadManager.Request {
            // build can run twice, once per destination, so every header and setting is applied
            // again for each request.
            val req = DownloadManager.Request(Uri.parse(absoluteUrl)).apply {
                setTitle(safeName)
                setDescription("Downloading\u2026")
                setMimeType(mime)
                setAllowedOverMetered(true)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                if (useExternalPublicDir) {
                    // The public Downloads dir is tried first. The else branch writes into the
                    // app's external files dir under a Downloads subfolder.
                    setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, safeName)
                } else {
                    setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, safeName)
                }
                // The bearer token is attached only when the target shares scheme, host and port
                // with baseUrl, so other hosts never receive it.
                if (sameOriginAsBase && !authToken.isNullOrBlank()) addRequestHeader("Authorization", "Bearer $authToken")
                val requestCookieHost = Uri.parse(absoluteUrl).let { "${it.scheme}://${it.host}" }
                // Cookies are read again for each request, and an empty or blank cookie string
                // adds no header.
                CookieManager.getInstance().getCookie(requestCookieHost)
                    ?.let { if (it.isNotBlank()) addRequestHeader("Cookie", it) }
                // The user agent comes from AppConf on every request, regardless of origin.
                addRequestHeader("User-Agent", AppConf(context).getUA())
            }
            return req
        }

        val authPresent = sameOriginAsBase && !authToken.isNullOrBlank()
        val hasCookie = !cookieHeader.isNullOrBlank()
        // Request summary; assembled but not written anywhere.
        val enqueueSummary = "DM enqueue rawHref=$href absoluteUrl=$absoluteUrl fileName=$safeName mime=$mime auth=$authPresent cookieHost=$cookieHost cookie=$hasCookie"

        // The cast fails with an exception if the service is not a DownloadManager.
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // try public first, fall back to the app's files dir if it is rejected
        return try {
            // Any exception from the first enqueue leads to a retry with the app-specific dir. An
            // exception from that second enqueue is not caught and reaches the caller.
            dm.enqueue(build(useExternalPublicDir = true))
        } catch (ex: Exception) {
            Log.w("MessageAttachments", "public Downloads rejected, falling back to app dir", ex)
            dm.enqueue(build(useExternalPublicDir = false))
        }
    }

    /**
     * Same pattern as sendMessage: each file the repository emits becomes a data state, and any
     * exception becomes one error state.
     */
    fun attachmentDownload(url: String, file: File): Flow<DataState<File>> = flow {
        emit(DataState.loading<File>())
        try {
            messageRepository.attachmentDownload(url, file).collect { downloaded ->
                emit(DataState.data(null, downloaded))
            }
        } catch (e: Exception) {
            emit(DataState.error(e.message.toString()))
        }
    }

    /**
     * Spam report for the active account. Each Boolean from the repository is passed through
     * unchanged as data, without being checked for false.
     */
    fun reportSpam(folderName: String, msgUid: Long): Flow<DataState<Boolean>> = flow {
        emit(DataState.loading())
        val activeAccount = accountManagerSingleton.getActiveAccountOrNull()
        if (activeAccount == null) {
            emit(DataState.error("No active account"))
            return@flow
        }
        try {
            messageRepository.reportSpam(activeAccount.name, folderName, msgUid)
                .collect { ok -> emit(DataState.data(null, ok)) }
        } catch (e: Exception) {
            emit(DataState.error(e.message.toString()))
        }
    }

    /**
     * Same account check and error handling as reportSpam, but it calls blockSender on the
     * repository.
     */
    fun blockSender(folderName: String, msgUid: Long): Flow<DataState<Boolean>> = flow {
        emit(DataState.loading())
        val activeAccount = accountManagerSingleton.getActiveAccountOrNull()
        if (activeAccount == null) {
            emit(DataState.error("No active account"))
            return@flow
        }
        try {
            messageRepository.blockSender(activeAccount.name, folderName, msgUid)
                .collect { ok -> emit(DataState.data(null, ok)) }
        } catch (e: Exception) {
            emit(DataState.error(e.message.toString()))
        }
    }

    /**
     * Same account check and error handling as reportSpam, but it calls notSpam on the repository.
     */
    fun notSpam(folderName: String, msgUid: Long): Flow<DataState<Boolean>> = flow {
        emit(DataState.loading())
        val activeAccount = accountManagerSingleton.getActiveAccountOrNull()
        if (activeAccount == null) {
            emit(DataState.error("No active account"))
            return@flow
        }
        try {
            messageRepository.notSpam(activeAccount.name, folderName, msgUid)
                .collect { ok -> emit(DataState.data(null, ok)) }
        } catch (e: Exception) {
            emit(DataState.error(e.message.toString()))
        }
    }

    /**
     * Emits the raw message source as a String for each value the repository's messageEml flow
     * produces. A missing account stops the flow after the loading and error states.
     */
    fun getMessageEml(folderName: String, msgUid: Long): Flow<DataState<String>> = flow {
        emit(DataState.loading())
        val activeAccount = accountManagerSingleton.getActiveAccountOrNull()
        if (activeAccount == null) {
            emit(DataState.error("No active account"))
            return@flow
        }
        try {
            messageRepository.messageEml(
                accountName = activeAccount.name,
                folderName = folderName,
                msgUid = msgUid
            ).collect { eml ->
                emit(DataState.data(null, eml))
            }
        } catch (e: Exception) {
            emit(DataState.error(e.message.toString()))
        }
    }
}
