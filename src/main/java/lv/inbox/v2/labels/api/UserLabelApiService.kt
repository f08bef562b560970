/*
 * Retrofit builds the implementation of these suspend calls from their annotations.
 */
package lv.inbox.v2.labels.api

import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.UserLabelList
import lv.inbox.v2.labels.data.UserLabelSaveResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The label calls of the prefs server, relative to its .../prefs/v1/ base.
 */
interface UserLabelApiService {
    @GET("labels")
    suspend fun getUserLabels(): UserLabelList

    /**
     * Returns Unit, so only the HTTP status matters; a non-2xx response makes the call throw.
     */
    @DELETE("labels/{id}")
    suspend fun deleteLabel(@Path("id") labelId: Int)

    /**
     * The id in the path picks the label, and the body carries its new contents.
     */
    @PUT("labels/{id}")
    suspend fun updateLabel(@Path("id") labelId: Int, @Body userLabel: UserLabel)

    @POST("labels")
    suspend fun saveLabel(@Body userLabel: UserLabel): UserLabelSaveResponse
}
