/*
 * Wraps the purchase service call in a cold Flow so callers can use flow operators on it.
 */
package lv.inbox.v2.subscription.service

import io.ktor.client.statement.HttpResponse

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PurchaseServiceRepository(private val purchaseService: PurchaseService) {

    fun sendPurchaseInfoToServerSide(
        purchaseToken: String,
        packageName: String,
        subscriptionId: String,
        user: String,
        domain: String,
        domainId: Long,
        language: String
    ): Flow<HttpResponse> = flow {
        // Nothing runs until collection; each collection sends the request again and emits its
        // single response, and exceptions reach the collector.
        emit(purchaseService.sendPurchaseInfoToServerSide(purchaseToken, packageName, subscriptionId, user, domain, domainId, language))
    }

}
