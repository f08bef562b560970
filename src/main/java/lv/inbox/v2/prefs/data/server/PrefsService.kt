/*
 * Declares the suspending quota fetch, which the repository calls.
 */
package lv.inbox.v2.prefs.data.server

import lv.inbox.v2.prefs.quota.UserQuotaResponse

interface PrefsService {
    suspend fun getUserQuota(): UserQuotaResponse
}
