/*
 * Configures a CIO Ktor client so non-2xx responses are returned rather than thrown, requests and
 * socket reads time out at 30 seconds, and each request gets default headers.
 */
package lv.inbox.v2.messagelist.datasource.server

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIOEngineConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import lv.inbox.mailapp.util.AppConf

internal class RawHttpClientConfig(private val envelopeService: EnvelopeServiceImpl)
    : kotlin.Function1<HttpClientConfig<CIOEngineConfig>, kotlin.Unit> {
    override fun invoke(config: HttpClientConfig<CIOEngineConfig>) {
        config.expectSuccess = false

        config.install(HttpTimeout) {
            requestTimeoutMillis = 30_000
            socketTimeoutMillis = 30_000
        }

        // This block runs for every request, so the user agent, token and account are read afresh
        // each time.
        config.defaultRequest {
            val ua = AppConf(envelopeService.accountManagerSingleton.context)
                .ua

            header(HttpHeaders.Accept, "application/json")
            header(HttpHeaders.AcceptCharset, "UTF-8")
            header(HttpHeaders.UserAgent, ua)
            // Authorization and X-User-Id are sent only when a token or an active account name is
            // present.
            envelopeService.accountManagerSingleton.authToken?.let {
                header(HttpHeaders.Authorization, "Bearer $it")
            }

            envelopeService.accountManagerSingleton.activeAccount?.name?.let {
                header("X-User-Id", it)
            }
        }
    }

}
