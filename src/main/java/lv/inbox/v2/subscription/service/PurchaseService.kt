/*
 * Declares the suspending call that sends a purchase token with its account and domain details to
 * the server and returns the raw HTTP response.
 */
package lv.inbox.v2.subscription.service

import io.ktor.client.statement.HttpResponse

interface PurchaseService {
    suspend fun sendPurchaseInfoToServerSide(
        purchaseToken: String,
        packageName: String,
        subscriptionId: String,
        user: String,
        domain: String,
        domainId: Long,
        language: String
    ): HttpResponse
}
