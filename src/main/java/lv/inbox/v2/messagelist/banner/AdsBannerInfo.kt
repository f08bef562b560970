/*
 * Serializable record in which every field has a default, so keys missing from decoded input
 * become null or zero.
 */
package lv.inbox.v2.messagelist.banner

import kotlinx.serialization.Serializable

@Serializable
data class AdsBannerInfo(
    val url: String? = null,
    val width: Long = 0,
    val height: Long = 0,
    val impression: String? = null,
    val subImpression: String? = null,
    val ttl: Long? = null,
    val timer: Long? = null
)
