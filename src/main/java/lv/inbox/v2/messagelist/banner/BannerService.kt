/*
 * Declares the suspend network calls BannerRepository wraps in flows: a message-list banner, an
 * impression request returning a String, and the promotion list. Only getPromotionList carries a
 * GET path here.
 */
package lv.inbox.v2.messagelist.banner

import lv.inbox.v2.promotion.data.PromotionListResponse
import retrofit2.http.GET

interface BannerService {
    suspend fun geMessageListBanner(
        id: String,
        consumer: String,
        lang: String,
        age: String,
        gender: String,
        uid: String,
        did: String,
        g: String,
    ): AdsBanner

    suspend fun makeImpressionCall(
        url: String
    ): String


    @GET("/emiter/bx_appl.js")
    suspend fun getPromotionList(
        id: String,
        consumer: String,
        lang: String,
    ): PromotionListResponse

}
