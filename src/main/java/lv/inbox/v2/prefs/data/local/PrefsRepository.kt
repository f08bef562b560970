/*
 * Passes quota requests straight to the injected service, returning its response and letting its
 * exceptions propagate unchanged.
 */
package lv.inbox.v2.prefs.data.local

import lv.inbox.v2.prefs.data.server.PrefsService
import lv.inbox.v2.prefs.quota.UserQuotaResponse

class PrefsRepository(
    private val prefsService: PrefsService
) {
    suspend fun getUserQuota(): UserQuotaResponse {
        return prefsService.getUserQuota()
    }
}
