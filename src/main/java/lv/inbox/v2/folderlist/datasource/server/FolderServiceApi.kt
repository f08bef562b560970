package lv.inbox.v2.folderlist.datasource.server

import lv.inbox.v2.folderlist.model.FolderModel
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FolderServiceApi {
    /**
     * The leading slash resolves against the base URL's host, dropping any path on it.
     */
    @GET("/mailbox/{userId}/folders")
    suspend fun getFolderList(
        @Path("userId") accountName: String,
        @Query("invalidateCache") force : Boolean
    ): List<FolderModel>
}
