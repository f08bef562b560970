/*
 * Holds the fixed endpoint address that the quota request fetches.
 */
package lv.inbox.v2.prefs.data.server

object PrefsApiRequestConfig {
    fun userQuota(): String {
        return "https://login.mailservice.example/prefs/v1/prefs"
    }
}
