/*
 * Builds the account-deletion and device-token endpoint URLs from two fixed base addresses.
 */
package lv.inbox.v2.deleteaccount

object DeleteAccountRequestConfig {
    private const val BASE_LOGIN_URL = "https://login.mailservice.example/api/pub/user/"
    private const val BASE_MAIN_API_URL = "https://mapi.mailservice.example/tokens/"
    fun deleteAccount(): String = "${BASE_LOGIN_URL}unsubscribe"
    /**
     * deviceId is added as the last path segment exactly as given.
     */
    fun unregisterByDeviceId(deviceId: String) = "${BASE_MAIN_API_URL}deviceid/$deviceId"
}
