/*
 * Quota figures decoded from snake_case JSON, with derived total usage and percentage.
 */
package lv.inbox.v2.prefs.quota

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuotaResult(
    val quota: Long,
    @SerialName("quota_used_email")
    val quotaUsedEmail: Long,
    @SerialName("quota_used_files")
    val quotaUsedFiles: Long,
    @SerialName("quota_used_foto")
    val quotaUsedFoto: Long,
) {
    val totalUsed: Long get() = quotaUsedEmail + quotaUsedFiles + quotaUsedFoto
    /**
     * toInt truncates and the cap holds at 100: quota 1000 with 1500 used gives 100, while quota 0
     * gives 0.
     */
    val percentUsed: Int get() = if (quota > 0) ((totalUsed.toDouble() / quota) * 100).toInt().coerceAtMost(100) else 0
}
