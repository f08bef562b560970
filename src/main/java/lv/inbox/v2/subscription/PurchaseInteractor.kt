/*
 * Sends purchase details to the server through the repository and wraps the outcome in a flow of
 * DataState values. It emits a loading state first, then one data state for each response the
 * repository flow yields, or an error state if an exception is thrown.
 */
package lv.inbox.v2.subscription

import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.subscription.service.PurchaseServiceRepository

class PurchaseInteractor(private val purchaseServiceRepository: PurchaseServiceRepository) {

    fun sendPurchaseInfoToServerSide(
        purchaseToken: String,
        packageName: String,
        subscriptionId: String,
        user: String,
        domain: String,
        domainId: Long,
        language: String
    ): Flow<DataState<HttpResponse>> = flow {
        emit(DataState.loading())
        try {
            purchaseServiceRepository.sendPurchaseInfoToServerSide(
                purchaseToken = purchaseToken,
                packageName = packageName,
                subscriptionId = subscriptionId,
                user = user,
                domain = domain,
                domainId = domainId,
                language = language
            ).collect {
                // The first argument is passed as null, and the response goes in the second
                // argument.
                emit(DataState.data(null, it))
            }
        } catch (e: Exception) {
            // If the exception has no message, toString turns the null into the text "null".
            emit(DataState.error(message = e.message.toString()))
        }
    }
}
