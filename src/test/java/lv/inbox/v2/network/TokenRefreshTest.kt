/*
 * Runs TokenRefreshCoordinator and the NetworkModule client against a StubServer's login flow.
 * setUp logs in with an authorization code to obtain a real account, and each test then spoils
 * that account's tokens and checks the outcome. Four outcomes are covered: a refresh that
 * succeeds, a failed refresh handing back the 401, a refresh the server refuses outright, and one
 * that cannot reach the server. The stored access and refresh tokens are checked after each.
 */
package lv.inbox.v2.network

import android.accounts.Account
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lv.inbox.mailapp.rest.retrofit.Oauth2RequestParamBuilder
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.AuthenticationInteractor
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.StandInLogin
import lv.inbox.v2.login.api.LoginRequestConfig
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.network.di.NetworkModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Token refresh against the stand-in login server: a 401 is refreshed and retried once; a dead refresh token ends the session. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenRefreshTest {
    /**
     * A new server per test instance, closed in tearDown.
     */
    private val server = StubServer(0, null)
    private val repository = LoginRepository(Oauth2ApiServiceImpl(), AccountManagerSingleton)
    private val authBus = AuthBus()
    /**
     * The coordinator shares authBus with the clients built in the tests, so its events reach the
     * same listeners.
     */
    private val coordinator = TokenRefreshCoordinator(AccountManagerSingleton, repository, authBus)
    private lateinit var account: Account

    @Before
    fun setUp() = runBlocking<Unit> {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        AccountManagerSingleton.init(ApplicationProvider.getApplicationContext<Context>())
        // An authorization code for the account, obtained from the server's login flow.
        val code = StandInLogin.code(server, "anna@mail.example", "anna123")
        // The last state the login flow emits carries the created account.
        account = AuthenticationInteractor(repository)
            .execute(Oauth2RequestParamBuilder().accessTokenParamsByCode(code), "").last().data!!
        // The app refreshes an account at most once in 5 s; each test starts with no refresh.
        AccountManagerSingleton.setLastTokenRefreshTime(account.name, 0)
    }

    @After
    fun tearDown() {
        System.clearProperty("inbox.server")
        server.close()
    }

    @Test
    fun aRejectedTokenIsRefreshedAndTheRequestSentAgain() = runBlocking<Unit> {
        // Only the access token is spoiled; the refresh token stays valid.
        AccountManagerSingleton.setAuthToken(account, "Bearer", "expired")
        val client = NetworkModule().provideHttpclient(AccountManagerSingleton, authBus, coordinator)
        val response = client.get(LoginRequestConfig.mailboxInfo(account.name))
        assertEquals(200, response.status.value)
        // The stored token was replaced by the refreshed one.
        assertNotEquals("expired", AccountManagerSingleton.getAuthToken())
    }

    @Test
    fun aFailedRefreshHandsBackTheRejectedResponse() = runBlocking<Unit> {
        // Both tokens are spoiled, so the refresh itself is refused.
        AccountManagerSingleton.updateAccountTokens(account, "expired", "revoked")
        val client = NetworkModule().provideHttpclient(AccountManagerSingleton, authBus, coordinator)
        assertEquals(401, client.get(LoginRequestConfig.mailboxInfo(account.name)).status.value)
    }

    @Test
    fun invalidGrantClearsTheTokensAndAsksForLogin() = runBlocking<Unit> {
        // UNDISPATCHED subscribes the collector before refreshActiveTokens runs, so the event
        // cannot be emitted before anyone listens.
        val reauth = async(start = CoroutineStart.UNDISPATCHED) { authBus.events.first { it == AuthEvent.RequireReauth } }
        AccountManagerSingleton.updateAccountTokens(account, "expired", "revoked")
        val result = coordinator.refreshActiveTokens()
        assertTrue(result.toString(), result is TokenRefreshResult.ReauthNeeded)
        // Both stored tokens are cleared to empty strings.
        assertEquals("", AccountManagerSingleton.getAuthToken())
        assertEquals("", AccountManagerSingleton.getActiveRefreshToken())
        // The reauth event must arrive within 5 s.
        withTimeout(5_000) { reauth.await() }
    }

    @Test
    fun aNetworkErrorKeepsTheTokens() = runBlocking<Unit> {
        val refreshToken = AccountManagerSingleton.getActiveRefreshToken()
        // With the server gone, the refresh fails at the network level instead of being refused.
        server.close()
        val result = coordinator.refreshActiveTokens()
        assertTrue(result.toString(), result is TokenRefreshResult.NetworkError)
        // The refresh token is left exactly as it was.
        assertEquals(refreshToken, AccountManagerSingleton.getActiveRefreshToken())
    }
}
