/*
 * Signs a user in at the local StubServer by posting its OAuth2 forms by hand, then registers the
 * returned tokens as an account. It then checks that AliasSignatureServiceImpl reads that
 * account's default identity, and that looking the signature up by its id returns the same text.
 * The service under test only ever sees an account that already exists.
 */
package lv.inbox.v2.compose.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.model.AccessToken
import lv.inbox.v2.network.KtorClientFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

// The sender line of a new message: the identities and the default signature of the signed-in
// account, read from the login service.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AliasSignatureServiceTest {
    /**
     * JUnit creates a new instance of the class for each test method, so each test gets its own
     * server, and stop() closes it.
     */
    private val server = StubServer(0, null)
    private val am = AccountManagerSingleton

    @After
    fun stop() {
        // System properties are shared by the whole JVM, so clearing this one keeps this test's
        // server address out of later tests.
        System.clearProperty("inbox.server")
        server.close()
    }

    /**
     * A new HttpClient with default settings does not follow redirects, so the authorize call's
     * Location header can still be read from the response.
     */
    private fun form(url: String, body: String): HttpResponse<String> = HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()
    )

    @Test
    fun identitiesAndSignatureOfTheSignedInAccount() = runBlocking {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        // The authorization code comes back in the redirect target. Everything after the first
        // "code=" is passed on as the code.
        val location = form(server.url("login.mailhost.example") + "oauth2/authorize", "username=anna&password=anna123&state=s")
            .headers().firstValue("Location").get()
        val tokens = JsonParser.parseString(
            form(server.url("login.mailservice.example") + "oauth2/token",
                "grant_type=authorization_code&code=" + location.substringAfter("code=")).body()
        ).asJsonObject
        am.init(ApplicationProvider.getApplicationContext<Context>())
        am.createAccount("anna@mail.example", AccessToken(tokens["access_token"].asString, refreshToken = tokens["refresh_token"].asString))

        val service = AliasSignatureServiceImpl(KtorClientFactory(am).buildDefault(), am)
        val alias = service.readAlias()
        // default_identity is used as an index into the identities list. The !! makes a missing
        // list fail with an exception rather than an assertion message.
        val identity = alias.identities!![alias.default_identity]
        assertEquals("anna@mail.example", identity.fromemail)
        assertTrue(identity.isSigFirst)
        assertTrue(identity.signature!!.contains("Anna"))
        // signature_id is held as text and converted with toInt(). The lookup by id must return
        // the same text as the signature embedded in the identity.
        assertEquals(identity.signature, service.signatureById(identity.signature_id!!.toInt()).signature)
    }
}
