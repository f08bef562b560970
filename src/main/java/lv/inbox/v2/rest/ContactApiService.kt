/*
 * Declares the Retrofit calls for syncing and editing contacts: a full snapshot stream, an
 * incremental stream, a sync reset, photo download, and adding, updating and deleting single
 * contacts. The leading slash in each path resolves against the host root, not against any path in
 * the base URL.
 */
package lv.inbox.v2.rest

import lv.inbox.mailapp.sync.contacts.entity.Contact
import lv.inbox.mailapp.sync.contacts.response.entity.ContactUpdateResponse
import lv.inbox.mailapp.sync.contacts.response.entity.DeleteResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface ContactApiService {
    /**
     * Streamed bodies are not buffered in memory, so the caller reads the ResponseBody and must
     * close it.
     */
    @GET("/contacts/v2/sync/snapshot")
    @Streaming
    suspend fun snapshotStream(
        @Query("inlinePhoto") inlinePhoto: Boolean
    ): ResponseBody

    @GET("/contacts/v2/sync/qsync")
    @Streaming
    suspend fun syncStream(
        @Query("startSeqId") seqId: Long
    ): ResponseBody

    /**
     * The query is fixed inside the path string, so callers pass no arguments.
     */
    @DELETE("/contacts/sync/reset?really=all")
    suspend fun reset(): Response<Unit>

    @GET("/contacts/{id}/pic")
    @Streaming
    suspend fun getPic(
        @Path("id") id: String?,
        @Query("h") h: Int,
        @Query("w") w: Int
    ): ResponseBody

    @POST("/contacts")
    suspend fun add(
        @Body contact: Contact
    ): ContactUpdateResponse

    @PUT("/contacts/{remoteName}")
    suspend fun update(
        @Path("remoteName") remoteName: String,
        @Body contact: Contact
    ): ContactUpdateResponse

    @DELETE("/contacts/{remoteName}")
    suspend fun delete(
        @Path("remoteName") remoteName: String?
    ): DeleteResponse
}
