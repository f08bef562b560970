/*
 * Each test works on AccountManagerSingleton after init with the application context, under a
 * plain Application so no app startup runs. One test makes accounts through createAccount and
 * checks which is active and whose tokens are returned; the other adds accounts straight to
 * Android's AccountManager and checks which getters promote one to active.
 */
package lv.inbox.v2.login

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import lv.inbox.v2.login.model.AccessToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountManagerSingletonTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun init() = AccountManagerSingleton.init(context)

    @Test
    fun theLatestLoginIsActiveAndSwitchingMovesTheTokenWithIt() {
        // Janis is created after Anna, so he is the latest login.
        val anna = AccountManagerSingleton.createAccount("anna@mail.example", AccessToken("at-anna", refreshToken = "rt-anna"))
        val janis = AccountManagerSingleton.createAccount("janis@mail.example", AccessToken("at-janis", refreshToken = "rt-janis"))

        assertEquals(janis, AccountManagerSingleton.activeAccountOrNull)
        assertEquals("at-janis", AccountManagerSingleton.authToken)
        // The inactive list leaves out the active account.
        assertEquals(listOf(anna), AccountManagerSingleton.getInactiveAccounts())

        // Switching changes which account the token getters read from.
        AccountManagerSingleton.setActiveAccount(anna)
        assertEquals(anna, AccountManagerSingleton.activeAccount)
        assertEquals("at-anna", AccountManagerSingleton.authToken)
        assertEquals("rt-anna", AccountManagerSingleton.activeRefreshToken)
    }

    @Test
    fun withNoAccountMarkedActiveTheFirstIsPromotedOnlyByActiveAccount() {
        // Added straight to AccountManager, bypassing createAccount, so neither account is marked
        // active.
        val first = Account("anna@mail.example", "lv.inbox.account")
        AccountManager.get(context).addAccountExplicitly(first, "rt", null)
        AccountManager.get(context).addAccountExplicitly(Account("janis@mail.example", "lv.inbox.account"), "rt", null)

        // Neither activeAccountOrNull nor authToken promotes an account.
        assertNull(AccountManagerSingleton.activeAccountOrNull)
        assertNull(AccountManagerSingleton.authToken)
        // activeAccount picks the first account, and from then on activeAccountOrNull returns it
        // too.
        assertEquals(first, AccountManagerSingleton.activeAccount)
        assertEquals(first, AccountManagerSingleton.activeAccountOrNull)
        // With no refresh token in user data, the password is the refresh token.
        assertEquals("rt", AccountManagerSingleton.activeRefreshToken)
    }
}
