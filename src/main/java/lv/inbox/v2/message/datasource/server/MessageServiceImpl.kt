/*
 * Wraps the mail server's HTTP endpoints for single-message actions: fetching a message or its EML
 * source, saving drafts, sending, block-sender and spam actions, and streaming attachments to
 * disk. The default client handles plain GET/POST calls, and the multipart client carries the form
 * bodies for drafts and sends. Request URLs come from MessageRequestConfig, and each folder name
 * is percent-encoded before it goes into a path. Drafts and sends depend on the active account in
 * accountManagerSingleton, while every other call takes an explicit accountName.
 */
package lv.inbox.v2.message.datasource.server

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.copyTo
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import javax.inject.Named
import lv.inbox.v2.AppConfig
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.message.model.Message

class MessageServiceImpl(
    @Named("defaultHttpClient")
    private val httpClient: HttpClient,
    @Named("buildWithMultiPart")
    private val httpBuildWithMultiPartClient: HttpClient,
    private val accountManagerSingleton: AccountManagerSingleton
) : MessageService {

    /**
     * The response body is deserialized into a Message by the default client, so that client must
     * be set up to decode this format.
     */
    override suspend fun getMessageFromServer(
        accountName: String,
        folderName: String,
        msgUid: Long,
        txttype: String,
        peek: Boolean,
        remote_images: Boolean,
        maxlen: Long
    ): Message {
        // URLEncoder does form encoding, where a space becomes "+", but a path needs "%20": "Sent
        // Items" becomes "Sent+Items" and then "Sent%20Items". A literal "+" in the name is
        // already encoded as "%2B", so the replace leaves it intact.
        val urlEncodedFolderName = URLEncoder.encode(folderName, "UTF-8").replace("+", "%20")
        // The URL uses the given accountName, so the message comes from that account's mailbox.
        return httpClient.get(
            MessageRequestConfig.getMessageFromServer(
                accountName,
                urlEncodedFolderName,
                msgUid
            )
        ) {
            // Each value is sent as its string form, so peek=true adds "peek=true" to the query
            // string.
            parameter("txttype", txttype)
            parameter("peek", peek)
            parameter("remote_images", remote_images)
            parameter("maxlen", maxlen)
        }.body()
    }

    /**
     * Returns the whole response body as one String, holding the message's raw EML text.
     */
    override suspend fun messageEml(accountName: String, folderName: String, msgUid: Long): String{
        val urlEncodedFolderName = URLEncoder.encode(folderName, "UTF-8").replace("+", "%20")
        return httpClient.get(
            MessageRequestConfig.messageEml(
                accountName = accountName,
                folderName = urlEncodedFolderName,
                msgUid = msgUid
            )
        ).body()
    }

    /**
     * Saves draft message to server
     * @param requestBody Multipart form data containing draft fields
     * @return HTTP response from server
     */
    override suspend fun saveDraft(requestBody: MultiPartFormDataContent): HttpResponse {
        // The active account's name selects the draft path. With no active account, the !! throws
        // NullPointerException before any request is made.
        return httpBuildWithMultiPartClient.post(accountManagerSingleton.getActiveAccountOrNull()?.let {
            MessageRequestConfig.saveDraft(it.name)
        }!!) {
            setBody(requestBody)
        }.body()
    }

    /**
     * Sends message to server
     * @param requestBody Multipart form data containing message fields
     * @return HTTP response from server
     */
    override suspend fun sendMessage(requestBody: MultiPartFormDataContent): HttpResponse {
        return httpBuildWithMultiPartClient.post(
            accountManagerSingleton.getActiveAccountOrNull()?.let {
                // The send path takes no account name, so the active-account lookup here only
                // decides whether the !! throws.
                MessageRequestConfig.sendMessage()
            }!!
        ) {
            setBody(requestBody)
        }.body()
    }

    override suspend fun blockSender(accountName: String, folderName: String, msgUid: Long): Boolean {
        val urlEncodedFolderName = URLEncoder.encode(folderName, "UTF-8").replace("+", "%20")
        val response = httpClient.post(
            MessageRequestConfig.blockSender(
                accountName = accountName,
                folderName = urlEncodedFolderName,
                msgUid = msgUid
            )
        )

        // Only the status line matters here: any 2xx status gives true, and the response body is
        // ignored.
        return response.status.isSuccess()
    }

    override suspend fun notSpam(accountName: String, folderName: String, msgUid: Long): Boolean {
        val urlEncodedFolderName = URLEncoder.encode(folderName, "UTF-8").replace("+", "%20")
        val response = httpClient.post(
            MessageRequestConfig.notSpam(
                accountName = accountName,
                folderName = urlEncodedFolderName,
                msgUid = msgUid
            )
        )
        return response.status.isSuccess()
    }

    override suspend fun reportSpam(accountName: String, folderName: String, msgUid: Long): Boolean {
        val urlEncodedFolderName = URLEncoder.encode(folderName, "UTF-8").replace("+", "%20")
        val response = httpClient.post(
            MessageRequestConfig.reportSpam(
                accountName = accountName,
                folderName = urlEncodedFolderName,
                msgUid = msgUid
            )
        )
        return response.status.isSuccess()
    }

    override suspend fun attachmentDownload(url: String, file: File): File {
        // Create directory if it doesn't exist
        file.parentFile?.mkdirs()

        // Delete existing file if present
        if (file.exists()) {
            file.delete()
        }

        return try {
            // prepareGet with execute streams the body inside the block rather than loading it
            // fully into memory first.
            httpClient.prepareGet(AppConfig.url("https://api.example" + url)).execute { response ->
                if (!response.status.isSuccess()) {
                    // Throwing inside the block sends control to the catch below, which removes
                    // the file.
                    throw Exception("Download failed: HTTP ${response.status.value}")
                }
                val channel = response.bodyAsChannel()
                // use closes the stream even if the copy fails partway, so the delete in the catch
                // can then remove the partial file.
                FileOutputStream(file).use { channel.copyTo(it) }
            }
            file
        } catch (e: Exception) {
            // Deleting the file on any failure means a broken download never leaves a partial file
            // behind, and rethrowing lets callers still see the error.
            if (file.exists()) {
                file.delete()
            }
            throw e
        }
    }
}
