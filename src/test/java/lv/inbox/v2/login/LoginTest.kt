/*
 * Each test logs in through AuthenticationInteractor with a code from StandInLogin, which posts
 * the server's authorize form and reads the code off the redirect. The repository is shared by the
 * interactor and by the last test's direct refresh call, and both write through
 * AccountManagerSingleton, which setUp initialises once inbox.server points at this test's server.
 */
package lv.inbox.v2.login

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.rest.retrofit.Oauth2RequestParamBuilder
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/**
 * Logging in and out through the stand-in login server: code exchange, mailbox info, the Android
 * account; the server ends the session on logout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own server, and tearDown
     * closes it.
     */
    private val server = StubServer(0, null)
    private val repository = LoginRepository(Oauth2ApiServiceImpl(), AccountManagerSingleton)
    /**
     * The interactor and the last test's refresh call share this repository.
     */
    private val login = AuthenticationInteractor(repository)

    @Before
    fun setUp() {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        AccountManagerSingleton.init(ApplicationProvider.getApplicationContext<Context>())
    }

    @After
    fun tearDown() {
        System.clearProperty("inbox.server")
        server.close()
    }

    /**
     * The empty string is passed as execute's second argument; last() waits for the flow to finish
     * and returns its final result.
     */
    private fun logIn(code: String) = runBlocking {
        login.execute(Oauth2RequestParamBuilder().accessTokenParamsByCode(code), "").last()
    }

    @Test
    fun theCodeFromTheLoginPageCreatesTheActiveAccount() {
        // data is the Android account the login created.
        val account = logIn(StandInLogin.code(server, "anna@mail.example", "anna123")).data!!
        assertEquals("anna@mail.example", account.name)
        assertEquals(account, AccountManagerSingleton.getActiveAccountOrNull())
        // Both tokens are stored with the account, not only returned.
        assertFalse(AccountManagerSingleton.getAuthToken().isNullOrEmpty())
        assertFalse(AccountManagerSingleton.getActiveRefreshToken().isNullOrEmpty())
    }

    @Test
    fun aSecondLoginBecomesTheOnlyActiveAccount() {
        logIn(StandInLogin.code(server, "anna@mail.example", "anna123"))
        logIn(StandInLogin.code(server, "berzs@mail.example", "berzs123"))
        // The first account is kept, not replaced.
        assertEquals(2, AccountManagerSingleton.getAccounts().size)
        assertEquals("berzs@mail.example", AccountManagerSingleton.getActiveAccountOrNull()?.name)
        assertEquals(listOf("anna@mail.example"), AccountManagerSingleton.getInactiveAccounts().map { it.name })
    }

    @Test
    fun aRejectedCodeEndsInAnErrorAndNoAccount() {
        // A code the server never issued.
        val result = logIn("unknown")
        assertNull(result.data)
        // The failure comes back as a result with a message, which must be non-null here, rather
        // than as a thrown exception.
        assertTrue(result.message!!.contains("invalid_grant"))
        assertEquals(0, AccountManagerSingleton.getAccounts().size)
    }

    @Test
    fun logOutEndsTheSessionOnTheServerAndDeactivatesTheAccount() {
        val account = logIn(StandInLogin.code(server, "anna@mail.example", "anna123")).data!!
        // Read before logging out, to try it again afterwards.
        val refreshToken = AccountManagerSingleton.getActiveRefreshToken()!!
        val result = runBlocking { login.logoutUser("device-1", account).last() }
        assertEquals(true, result.data)
        // The account itself stays; its is_active user data becomes the string "false".
        assertEquals("false", AccountManagerSingleton.getUserData(account, "is_active"))
        val refresh = runBlocking {
            // runCatching is needed because a rejected refresh throws instead of emitting an error
            // result.
            runCatching {
                repository.updateAccessTokenByRefreshToken(
                    Oauth2RequestParamBuilder().accessTokenParamsByRefreshToken(refreshToken), "test"
                ).last()
            }
        }
        // invalid_grant shows the server no longer accepts the refresh token once logged out.
        assertTrue(refresh.exceptionOrNull()!!.message!!.contains("invalid_grant"))
    }
}
