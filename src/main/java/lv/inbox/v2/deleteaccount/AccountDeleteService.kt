/*
 * Declares the two network calls that the deletion interactor makes, in this order.
 */
package lv.inbox.v2.deleteaccount

import io.ktor.client.statement.HttpResponse

interface AccountDeleteService {
    suspend fun unregisterByDeviceId(deviceId: String)
    suspend fun deleteAccount(): HttpResponse
}
