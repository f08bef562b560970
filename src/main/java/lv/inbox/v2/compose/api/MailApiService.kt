/*
 * Retrofit interface for the mailbox info endpoint and for fetching a single message by folder and
 * uid.
 */
package lv.inbox.v2.compose.api

import lv.inbox.v2.login.model.MailboxInfo
import lv.inbox.v2.message.model.Message

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MailApiService {

    /**
     * The leading slash resolves against the host root of the base URL, dropping any path the base
     * URL has.
     */
    @GET("/mailbox/{userId}/info")
    suspend fun mailboxInfo(
        @Path("userId") userId: String?,
    ): MailboxInfo

    /**
     * For example, msguid 42 in folder INBOX requests
     * /v2/mailbox/{userId}/folders/INBOX/messages/42, with the four options added as query
     * parameters.
     */
    @GET("/v2/mailbox/{userId}/folders/{folder}/messages/{msguid}")
    suspend fun message(
        @Path("userId") userId: String?,
        @Path("folder") folder: String?,
        @Path("msguid") msguid: Long,
        @Query("txttype") txttype: String?,
        @Query("peek") peek: Boolean,
        @Query("remote_images") remoteImages: Boolean,
        @Query("maxlen") maxlen: Long,
    ): Message

}
