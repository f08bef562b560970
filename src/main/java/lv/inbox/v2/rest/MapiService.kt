/*
 * Declares the Retrofit calls against the mailbox API: account info, message fetch and raw
 * download, flag updates, search, moves, deletes, purges, spam and unsubscribe actions, folder
 * create, rename and delete, and UID-based sync. Most calls are scoped by userId and folder path
 * segments, which Retrofit URL-encodes. Calls typed Response<...> hand non-2xx statuses back to
 * the caller, while calls typed with a model throw on them and otherwise deserialize the body.
 */
package lv.inbox.v2.rest

import java.io.File
import lv.inbox.mailapp.rest.model.Folder
import lv.inbox.v2.login.model.MailboxInfo
import lv.inbox.mailapp.rest.model.Message
import lv.inbox.mailapp.rest.model.MessageList
import lv.inbox.v2.sync.envelopes.actions.MessagesMove
import lv.inbox.v2.messagelist.model.MultipleMessageUpdate
import lv.inbox.mailapp.rest.model.PurgeBatch
import lv.inbox.mailapp.rest.model.Unsubscribe
import lv.inbox.v2.messagelist.model.EnvelopeServerResponseModel
import lv.inbox.v2.messagelist.model.FolderDeltaModel
import lv.inbox.v2.messagelist.model.MsgUIDSetApiModel
import lv.inbox.v2.messagelist.model.MsgUIDSetRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MapiService {
    /**
     * The access token is sent as a query parameter, so it becomes part of this request's URL.
     */
    @GET("/mailbox/{userId}/info")
    suspend fun mailboxInfo(
        @Path("userId") userId: String,
        @Query("access_token") accessToken: String
    ): MailboxInfo

    /**
     * txttype, peek, remote_images and maxlen are passed unchanged as query parameters, and the
     * method adds no defaults.
     */
    @GET("/mailbox/{userId}/folders/{folder}/messages/{msguid}")
    suspend fun message(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Path("msguid") msguid: Long,
        @Query("txttype") txttype: String,
        @Query("peek") peek: Boolean,
        @Query("remote_images") remoteImages: Boolean,
        @Query("maxlen") maxlen: Long
    ): Message

    @GET("/mailbox/{userId}/folders/{folder}/messages/{msguid}/raw")
    suspend fun messageEml(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Path("msguid") msguid: Long
    ): String

    /**
     * Both raw-download methods call the same endpoint and differ only in return type, so the
     * configured converters decide whether the body arrives as text or as a File.
     */
    @GET("/mailbox/{userId}/folders/{folder}/messages/{msguid}/raw")
    suspend fun messageEmlAsByteStream(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Path("msguid") msguid: Long
    ): File

    @PUT("/mailbox/{userId}/folders/{folder}/messages")
    suspend fun updateMessageFlags(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Body update: MultipleMessageUpdate
    ): Response<Unit>

    /**
     * Because this query value is marked encoded, Retrofit inserts it as is, so the caller must
     * already percent-escape the JSON text, such as its braces and quotes.
     */
    @GET("/mailbox/{userId}/folders/{folder}/messages")
    suspend fun searchFolder(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Query("limit") limit: Int,
        @Query(value = "query", encoded = true) jsonEncodedQueryString: String
    ): MessageList

    /**
     * Shares the PUT method and path with createFolder, and the FolderUpdate body is the only
     * difference on the wire.
     */
    @PUT("/mailbox/{userId}/folders/{folder}")
    suspend fun renameFolder(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Body update: Folder.FolderUpdate
    ): Response<Unit>

    @POST("/mailbox/{userId}/folders/{folder}/messages/_move")
    suspend fun moveMessages(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Body messagesMove: MessagesMove
    ): Response<Unit>

    /**
     * Unlike the search query, this JSON array string is not marked encoded, so Retrofit
     * percent-escapes it itself.
     */
    @DELETE("/mailbox/{userId}/folders/{folder}/messages")
    suspend fun deleteMessages(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Query("msguids") jsonEncodedMsguidArray: String
    ): Response<Unit>

    /**
     * Sends an array of PurgeBatch entries in one POST to a mailbox-wide path that takes no userId
     * or folder.
     */
    @POST("/mailbox/batch")
    suspend fun purgeMessages(
        @Body purges: Array<PurgeBatch>
    ): Response<Unit>

    /**
     * The folder purge call and the per-message block, report, notSpam and unsubscribe calls use
     * the /v2 prefix, unlike the other mailbox paths.
     */
    @POST("/v2/mailbox/{userId}/folders/{folder}/purge")
    suspend fun purgeFolder(
        @Path("userId") userId: String,
        @Path("folder") folder: String
    ): Response<Unit>

    /**
     * Declared as Response<Void>, so the body is always null and only the status carries the
     * result.
     */
    @DELETE("/mailbox/{userId}/folders/{folder}/_recent")
    suspend fun clearRecent(
        @Path("userId") userId: String,
        @Path("folder") folder: String
    ): Response<Void>

    /**
     * Sends a PUT with no body, whereas renameFolder sends a FolderUpdate to the same path.
     */
    @PUT("/mailbox/{userId}/folders/{folder}")
    suspend fun createFolder(
        @Path("userId") userId: String,
        @Path("folder") folder: String
    ): Response<Unit>

    @DELETE("/mailbox/{userId}/folders/{folder}")
    suspend fun deleteFolder(
        @Path("userId") userId: String,
        @Path("folder") folder: String
    ): Response<Unit>

    @GET("/mailbox/{userId}/folders/{folder}")
    suspend fun folderInfo(
        @Path("userId") userId: String,
        @Path("folder") folder: String
    ): Folder

    @POST("/v2/mailbox/{userId}/folders/{folder}/messages/{msguid}/blockSender")
    suspend fun blockSender(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Path("msguid") msguid: Long
    ): Response<Unit>

    @POST("/v2/mailbox/{userId}/folders/{folder}/messages/{msguid}/report")
    suspend fun reportSpam(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Path("msguid") msguid: Long
    ): Response<Unit>

    @POST("/v2/mailbox/{userId}/folders/{folder}/messages/{msguid}/notSpam")
    suspend fun notSpam(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Path("msguid") msguid: Long
    ): Response<Unit>

    /**
     * Unlike the other per-message actions, this call returns an Unsubscribe model, so a failure
     * status throws instead of being returned.
     */
    @POST("/v2/mailbox/{userId}/folders/{folder}/messages/{msguid}/unsubscribe")
    suspend fun unsubscribe(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Path("msguid") msguid: Long
    ): Unsubscribe

    @GET("/mailbox/{userId}/folders/{folder}/msguids")
    suspend fun uidsByFolder(
        @Path("userId") userId: String,
        @Path("folder") folder: String
    ): MsgUIDSetApiModel

    /**
     * Uses the same path as uidsByFolder, but with POST. The MsgUIDSetRequest body carries the UID
     * set, and the envelopes come back in EnvelopeServerResponseModel.
     */
    @POST("/mailbox/{userId}/folders/{folder}/msguids")
    suspend fun messagesByMsgUIDs(
        @Path("userId") userId: String,
        @Path("folder") folder: String,
        @Body req: MsgUIDSetRequest
    ): EnvelopeServerResponseModel

    @GET("/mailbox/{userid}/folders/{folder}/_qsync")
    suspend fun qsync(
        @Path("userid") accountName: String,
        @Path("folder") folderName: String,
        @Query("highestmodseq") highestmodseq: Long,
        @Query("uidvalidity") uidvalidity: Long
    ): FolderDeltaModel
}
