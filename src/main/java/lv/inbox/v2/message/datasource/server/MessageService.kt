/*
 * Declares the suspend network calls for message work: fetching a message, reporting spam or
 * not-spam, blocking a sender, getting the raw text, sending, saving drafts and downloading
 * attachments. The spam and block calls return Boolean results, while fetch, send, draft and
 * download return nullable values.
 */
package lv.inbox.v2.message.datasource.server

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpResponse
import java.io.File
import lv.inbox.v2.message.model.Message

interface MessageService {
    /**
     * These defaults belong to the interface, so every caller going through it gets them unless it
     * passes its own values.
     */
    suspend fun getMessageFromServer(accountName: String, folderName: String, msgUid: Long,
                                     txttype: String ="html", peek: Boolean =true,
                                     remote_images: Boolean = true, maxlen: Long =512000L) : Message?
    suspend fun reportSpam(accountName: String, folderName: String, msgUid: Long): Boolean
    suspend fun blockSender(accountName: String, folderName: String, msgUid: Long): Boolean
    suspend fun notSpam(accountName: String, folderName: String, msgUid: Long): Boolean
    suspend fun messageEml(accountName: String, folderName: String, msgUid: Long): String
    suspend fun sendMessage(requestBody: MultiPartFormDataContent): HttpResponse?
    suspend fun saveDraft(requestBody: MultiPartFormDataContent): HttpResponse?
    suspend fun attachmentDownload(url: String, file: File): File?
}
