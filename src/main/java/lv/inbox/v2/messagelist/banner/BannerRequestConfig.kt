package lv.inbox.v2.messagelist.banner

import lv.inbox.v2.AppConfig

/**
 * BannerRequestConfig is an object class used to store the URLs for different types of requests.
 */
object BannerRequestConfig {
    val banner get() = AppConfig.url("https://ads.example/emiter/bx_appl.js")

    /**
     * Same address as banner; changing one leaves the other unchanged.
     */
    val promotionList get() = AppConfig.url("https://ads.example/emiter/bx_appl.js")
}
