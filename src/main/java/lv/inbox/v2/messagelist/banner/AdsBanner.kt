/*
 * Serializable banner settings with two optional entries, each null when absent from input.
 */
package lv.inbox.v2.messagelist.banner

import kotlinx.serialization.Serializable

@Serializable
data class AdsBanner (
    val app_top: AdsBannerInfo? = null,
    val app_mquota: AdsBannerInfo? = null
)
