/*
 * Checks the headers and bodies that KtorClientFactory's clients and NetworkModule's client send,
 * and the single retry after a 401, against an in-process HttpServer. The server records each
 * request's chosen headers in seen and its body in bodies, in arrival order. It answers every
 * request with the body {} and with the status that answer returns for the request's Authorization
 * header. Tests index seen and bodies by request number, so their requests run one after another.
 */
package lv.inbox.v2.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.folderlist.model.FolderUpdate
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.login.model.AccessToken
import lv.inbox.v2.network.di.NetworkModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KtorClientFactoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The account manager is a singleton, so accounts created here persist for the process.
     */
    private val am = AccountManagerSingleton
    private val seen = CopyOnWriteArrayList<Map<String, String?>>()
    private val bodies = CopyOnWriteArrayList<String>()
    /**
     * Defaults to 200 for every request; tests replace it to reject chosen tokens.
     */
    private var answer: (authorization: String?) -> Int = { 200 }
    /**
     * Port 0 lets the system pick a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val h = exchange.requestHeaders
            val authorization = h.getFirst("Authorization")
            seen += mapOf(
                "Accept" to h.getFirst("Accept"), "User-Agent" to h.getFirst("User-Agent"),
                "Authorization" to authorization, "X-User-Id" to h.getFirst("X-User-Id"),
            )
            // The body is read for every request, GETs included, so bodies lines up index by index
            // with seen.
            bodies += exchange.requestBody.readBytes().decodeToString()
            val body = "{}".toByteArray()
            // The content length is the exact size of the {} body.
            exchange.sendResponseHeaders(answer(authorization), body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    /**
     * Any path is served by the "/" context; /info is arbitrary.
     */
    private val url = "http://127.0.0.1:${server.address.port}/info"

    @Before
    fun init() = am.init(context)

    @After
    fun stop() = server.stop(0)

    @Test
    fun requestsCarryTheAppHeadersAndTheChosenAccountsToken() = runBlocking {
        val factory = KtorClientFactory(am)
        // No account exists yet, so this request carries no Authorization or X-User-Id header.
        factory.buildDefault().get(url)
        am.createAccount("anna@mail.example", AccessToken("at-anna", refreshToken = "rt"))
        // Once the account is created, the default client uses its token and name.
        factory.buildDefault().get(url)
        // The account-specific client takes the token and user id as given, not from the active
        // account.
        factory.buildForAccountSpecificRequest("at-janis", "janis@mail.example").get(url)
        // A body set with no content type goes out as JSON.
        factory.buildDefault().put(url) { setBody(FolderUpdate("INBOX/Work")) }

        val ua = AppConf(context).ua
        assertEquals(mapOf("Accept" to "application/json", "User-Agent" to ua, "Authorization" to null, "X-User-Id" to null), seen[0])
        assertEquals(mapOf("Accept" to "application/json", "User-Agent" to ua, "Authorization" to "Bearer at-anna", "X-User-Id" to "anna@mail.example"), seen[1])
        assertEquals("Bearer at-janis", seen[2]["Authorization"])
        assertEquals("janis@mail.example", seen[2]["X-User-Id"])
        // bodies[3] is the fourth request, the PUT.
        assertEquals("""{"name":"INBOX/Work"}""", bodies[3])
    }

    /**
     * The same AuthBus goes to both the client and the coordinator, wired as NetworkModule does.
     */
    private fun defaultClient() = AuthBus().let { bus ->
        NetworkModule().provideHttpclient(am, bus, TokenRefreshCoordinator(am, LoginRepository(Oauth2ApiServiceImpl(), am), bus))
    }

    @Test
    fun aRejectedTokenIsRetriedOnceWithTheNewOne() = runBlocking {
        val account = am.createAccount("anna@mail.example", AccessToken("old", refreshToken = "rt"))
        // Another request refreshes the token while this one is on its way.
        answer = { if (it == "Bearer old") 401.also { am.setAuthToken(account, "Bearer", "new") } else 200 }
        val response = defaultClient().get(url)

        assertEquals(HttpStatusCode.OK, response.status)
        // Exactly two requests went out: the rejected one and one retry.
        assertEquals(listOf("Bearer old", "Bearer new"), seen.map { it["Authorization"] })
    }

    @Test
    fun aSecondRejectionIsReturnedWithoutAThirdTry() = runBlocking {
        am.createAccount("anna@mail.example", AccessToken("old", refreshToken = "rt"))
        // Refreshed a moment ago, so the coordinator skips the refresh and the token stays.
        am.setLastTokenRefreshTime("anna@mail.example")
        // Every request is rejected.
        answer = { 401 }
        val response = defaultClient().get(url)

        assertEquals(HttpStatusCode.Unauthorized, response.status)
        assertEquals("{}", response.bodyAsText())
        // The second 401 comes back as it is, body included, after only two requests.
        assertEquals(listOf("Bearer old", "Bearer old"), seen.map { it["Authorization"] })
    }
}
