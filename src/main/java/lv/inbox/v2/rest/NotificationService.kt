/*
 * Declares the Retrofit calls that register this device's push token and manage a per-device
 * folder blacklist, plus the bodies Gson maps to JSON. Each path starts with a slash, so Retrofit
 * resolves it against the base URL's host root: a base URL ending in /api/ still sends requests to
 * the host's /tokens.
 */
package lv.inbox.v2.rest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NotificationService {
    companion object {
        data class BlacklistRequest(val folder: String)
        data class BlackList(val email: String, val deviceId: String, val folders: Map<String, Folder>)

        enum class Provider(val provider: String) {
            GOOGLE("GOOGLE");
        }

        data class Folder(val name: String)
        /**
         * provider defaults to GOOGLE, and Gson writes the constant's name, not its provider
         * string.
         */
        data class Registration(
                val token: String,
                val deviceId: String,
                val deviceName: String,
                val appVersionCode: Int,
                val users: List<String>,
                val provider: Provider = Provider.GOOGLE)
    }

    @POST("/tokens")
    suspend fun register(@Body register: Registration): Response<Unit>

    /**
     * encoded = true puts deviceId into the path unescaped, so callers must pass it already
     * URL-encoded.
     */
    @DELETE("/tokens/deviceid/{deviceId}")
    suspend fun unregisterByDeviceId(
            @Path(value = "deviceId", encoded = true) deviceId: String): Response<Unit>

    @DELETE("/tokens/deviceid/{deviceId}")
    suspend fun unregisterByDeviceIdWithToken(
            @Path(value = "deviceId", encoded = true) token: String,
            @Query("access_token") accessToken: String): Response<Unit>

    /**
     * Returns the body itself rather than a Response, so a non-2xx reply is thrown as an
     * HttpException instead of being returned.
     */
    @GET("/tokens/blacklist/devices/{deviceId}")
    suspend fun notificationBlacklist(@Path("deviceId") deviceId: String): BlackList

    @DELETE("/tokens/blacklist/devices/{deviceId}/{folder}")
    suspend fun blacklistUnlistFolder(
            @Path("deviceId") deviceId: String,
            @Path("folder") folder: String): Response<Unit>

    @DELETE("/tokens/blacklist/devices/{deviceId}")
    suspend fun blacklistUnlistAll(@Path("deviceId") deviceId: String): Response<Unit>

    @POST("/tokens/blacklist/devices/{deviceId}")
    suspend fun addToNotificationBlacklist(
            @Path("deviceId") deviceId: String,
            @Body request: BlacklistRequest): Response<Unit>
}
