/*
 * Loads message-list banners and promotion lists over HTTP and sends ad impression calls. Banner
 * and promotion requests go through the cached client, pass each argument as a same-named query
 * parameter, read the whole body as text, then decode it with kotlinx.serialization. Impressions
 * use the default client and return the raw body as a String. The two injected clients are the
 * only shared state.
 */
package lv.inbox.v2.messagelist.banner

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.core.readText
import javax.inject.Named
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import lv.inbox.v2.promotion.data.PromotionListResponse

/** Default client for the banner service. */
class BannerServiceImpl(
    @Named("defaultHttpClient") private val httpClient: HttpClient,
    @Named("cachedHttpClient") private val httpClientWithCache: HttpClient
) : BannerService {
    override suspend fun geMessageListBanner(
        id: String,
        consumer: String,
        lang: String,
        age: String,
        gender: String,
        uid: String,
        did: String,
        g: String
    ): AdsBanner {
        // A new lenient Json is built on every call; ignoreUnknownKeys lets extra response fields
        // be skipped instead of failing decoding.
        val json = Json { ignoreUnknownKeys = true }
        return json.decodeFromString(
            httpClientWithCache
                .get(BannerRequestConfig.banner) {
                    parameter("id", id)
                    parameter("consumer", consumer)
                    parameter("lang", lang)
                    parameter("age", age)
                    parameter("gender", gender)
                    parameter("uid", uid)
                    parameter("did", did)
                    parameter("g", g)
                }
                .bodyAsChannel()
                .readRemaining()
                .readText()
        )
    }

    override suspend fun getPromotionList(
        id: String,
        consumer: String,
        lang: String
    ): PromotionListResponse {
        // The default Json instance is used here, so any response field not declared in
        // PromotionListResponse makes decoding throw.
        return Json.decodeFromString(
            httpClientWithCache
                .get(BannerRequestConfig.promotionList) {
                    parameter("id", id)
                    parameter("consumer", consumer)
                    parameter("lang", lang)
                }
                .bodyAsChannel()
                .readRemaining()
                .readText()
        )
    }

    override suspend fun makeImpressionCall(url: String): String {
        // Uses the default client rather than the cached one, and returns the response body as a
        // String.
        return httpClient.get(url) {}.body()
    }
}
