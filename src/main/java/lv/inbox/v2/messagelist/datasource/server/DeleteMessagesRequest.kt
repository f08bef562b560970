/*
 * Sends a DELETE to the given URL with the whole UIDs string as the single msguids query
 * parameter.
 */
package lv.inbox.v2.messagelist.datasource.server

import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod

internal class DeleteMessagesRequest(private val url: String, private val msgUids: String) {
    suspend operator fun invoke(client: HttpClient): HttpResponse {
        return client.request {
            // The qualified this picks the class field, since a bare url inside the builder would
            // mean the builder's own url.
            url(this@DeleteMessagesRequest.url)
            parameter("msguids", msgUids)
            method = HttpMethod.Delete
        }
    }
}
