package lv.inbox.v2.rest

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Reports a Play purchase to the purchase server, with the form fields of
 * lv.inbox.v2.subscription.service.PurchaseServiceImpl. Only HTTP 200 counts as accepted.
 */
interface PurchaseSubscriptionService {
    @FormUrlEncoded
    @POST("create")
    suspend fun purchaseSubscription(
        @Field("purchaseToken") subscriptionId: String,
        @Field("packageName") packageName: String,
        @Field("subscriptionId") productId: String,
        @Field("user") username: String,
        @Field("domain") domainName: String,
        @Field("domainId") domainId: Long,
        @Field("language") language: String
    ): Response<ResponseBody>
}
