/*
 * Sends a POST to the given URL, with a MessagesMove body when one is supplied, and returns the
 * raw response.
 */
package lv.inbox.v2.messagelist.datasource.server

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.util.InternalAPI
import lv.inbox.v2.sync.envelopes.actions.MessagesMove

internal class MoveMessagesRequest(private val url: String, private val messageMove: MessagesMove?) {
    @OptIn(InternalAPI::class)
    suspend operator fun invoke(client: HttpClient): HttpResponse {
        return client.request {
            url(this@MoveMessagesRequest.url)
            // With no move payload, the body is set to EmptyContent and its type info is cleared,
            // so the POST carries no content; these are InternalAPI members, hence the opt-in.
            if (messageMove == null) {
                body = EmptyContent
                bodyType = null
            } else {
                setBody<MessagesMove>(messageMove)
            }
            method = HttpMethod.Post
        }
    }
}
