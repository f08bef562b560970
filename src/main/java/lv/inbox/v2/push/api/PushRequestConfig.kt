/*
 * Holds the fixed endpoint address for push token registration.
 */
package lv.inbox.v2.push.api

object PushRequestConfig {
    fun registerPushToken(): String =
        "https://api.mail-service.example/tokens"
}
