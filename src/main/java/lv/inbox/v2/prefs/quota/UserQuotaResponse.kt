/*
 * Wrapper that reads a numeric status and quota figures from the capitalised Status and Result
 * keys.
 */
package lv.inbox.v2.prefs.quota

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserQuotaResponse(
    @SerialName("Status")
    val status: Int,
    @SerialName("Result")
    val result: QuotaResult,
)
