package lv.inbox.v2.network

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.cio.CIOEngineConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.takeFrom
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.AppConfig
import lv.inbox.v2.login.AccountManagerSingleton

/**
 * Builds the Ktor clients of the app. Each request carries Accept JSON, the app's User-Agent and,
 * when there is one, the account's Bearer token and X-User-Id; non-2xx responses are returned, not
 * thrown.
 */
class KtorClientFactory(private val accountManager: AccountManagerSingleton) {

    private val json = Json {
        isLenient = true
        // Extra fields in a response do not fail decoding into the model.
        ignoreUnknownKeys = true
    }

    /**
     * The configuration without body conversion, so a body goes out exactly as set. The token and
     * the active account are read again for every request.
     */
    fun rawHttpClientConfig(config: HttpClientConfig<CIOEngineConfig>) =
        baseConfig(config, { accountManager.authToken }, { accountManager.activeAccount?.name })

    /** JSON bodies both ways; a body set without a content type is sent as JSON. */
    fun buildDefault(): HttpClient = HttpClient(CIO) {
        rawHttpClientConfig(this)
        jsonConfig(this, jsonRequests = true)
    }

    /** The default client that also keeps responses by their HTTP cache headers. */
    fun buildWithCache(): HttpClient = HttpClient(CIO) {
        rawHttpClientConfig(this)
        jsonConfig(this, jsonRequests = true)
        install(HttpCache)
    }

    /**
     * For multipart bodies, which carry their own content type. A whole upload may take longer
     * than the request timeout, so only the socket timeout applies.
     */
    fun buildWithMultiPart(): HttpClient = HttpClient(CIO) {
        rawHttpClientConfig(this)
        jsonConfig(this, jsonRequests = false)
        install(HttpTimeout) { requestTimeoutMillis = HttpTimeout.INFINITE_TIMEOUT_MS }
    }

    /** For the purchase server, which takes form bodies and answers JSON. */
    fun buildForPurchase(): HttpClient = HttpClient(CIO) {
        rawHttpClientConfig(this)
        jsonConfig(this, jsonRequests = false)
    }

    /**
     * A client bound to one account and token, whichever account is active. The caller closes it.
     */
    fun buildForAccountSpecificRequest(authToken: String, accountName: String): HttpClient =
        HttpClient(CIO) {
            baseConfig(this, { authToken }, { accountName })
            jsonConfig(this, jsonRequests = true)
        }

    private fun baseConfig(
        config: HttpClientConfig<CIOEngineConfig>,
        token: () -> String?,
        userId: () -> String?,
    ) {
        config.expectSuccess = false
        config.install(HttpTimeout) {
            requestTimeoutMillis = 30_000
            socketTimeoutMillis = 30_000
        }
        config.defaultRequest {
            header(HttpHeaders.Accept, "application/json")
            header(HttpHeaders.AcceptCharset, "UTF-8")
            header(HttpHeaders.UserAgent, AppConf(accountManager.context).ua)
            // With no token or account, the matching header is left out.
            token()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            userId()?.let { header("X-User-Id", it) }
        }
        config.install(serverHosts)
    }

    /** Every request goes where the one server setting points its host (AppConfig.url). */
    private val serverHosts = createClientPlugin("ServerHosts") {
        onRequest { request, _ -> request.url.takeFrom(AppConfig.url(request.url.buildString())) }
    }

    private fun jsonConfig(config: HttpClientConfig<CIOEngineConfig>, jsonRequests: Boolean) {
        config.install(ContentNegotiation) { json(json) }
        if (jsonRequests) {
            config.defaultRequest { contentType(ContentType.Application.Json) }
        }
    }
}
