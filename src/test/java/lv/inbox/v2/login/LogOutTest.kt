/*
 * The tests run the whole app through the StubApp rule, driving its Compose screens by test tags
 * and text. openAnnasProfileSheet sets the device id, signs in Bērzs unless asked not to, then
 * Anna, opens the inbox and taps the account button. Results are checked on screen, in
 * AccountManagerSingleton, and on the server through a direct HTTP call.
 */
package lv.inbox.v2.login

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.mailapp.R
import lv.inbox.v2.StubApp
import lv.inbox.v2.awaitText
import lv.inbox.v2.giveTheDeviceAnId
import lv.inbox.v2.login.service.MyAccountAuthenticator
import lv.inbox.v2.openTheInbox
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Anna's accounts in the running app: switching and logging out from the profile sheet, and the system's Add account. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LogOutTest {
    /**
     * The empty compose rule attaches to whatever activity the app starts rather than launching
     * one.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val stub = StubApp()
    private val context = stub.context
    /**
     * Read through a getter on each use, unlike context, so it returns whatever stub.server holds
     * at that moment.
     */
    private val server get() = stub.server

    /** Anna's inbox, with Bērzs signed in before her unless [alone], and her profile sheet open. */
    private fun openAnnasProfileSheet(alone: Boolean = false) {
        giveTheDeviceAnId(context)
        // Bērzs signs in first so that Anna, signed in last, is the active account.
        if (!alone) stub.signIn("berzs@mail.example", "berzs123")
        stub.signIn()
        rule.openTheInbox(stub)
        rule.onNodeWithTag("search_bar_account").performClick()
    }

    private fun logOut() {
        // Log out asks for confirmation, which the second tap gives.
        rule.onNodeWithTag("profile_log_out").performClick()
        rule.onNodeWithTag("logout_dialog_confirm").performClick()
    }

    @Test
    fun theProfileSheetSwitchesToTheOtherAccountsInbox() {
        openAnnasProfileSheet()
        // The row's tag is built from the other account's email.
        rule.onNodeWithTag("profile_account_berzs@mail.example").performClick()
        // "Hello" is in Bērzs's inbox and Anna's "Meeting on Friday" is not, so the inbox shown is
        // his.
        rule.awaitText("Hello")
        rule.onNodeWithText("Meeting on Friday").assertDoesNotExist()
        assertEquals("berzs@mail.example", AccountManagerSingleton.getActiveAccountOrNull()?.name)
    }

    @Test
    fun logOutEndsTheSessionRemovesTheAccountAndShowsTheOtherOnesInbox() {
        openAnnasProfileSheet()
        // Read before logging out, since the account and its token are removed.
        val token = AccountManagerSingleton.getAuthToken()!!
        logOut()
        rule.awaitText("Hello")
        rule.onNodeWithText("Meeting on Friday").assertDoesNotExist()
        assertEquals(listOf("berzs@mail.example"), AccountManagerSingleton.getAccounts().map { it.name })
        assertEquals("berzs@mail.example", AccountManagerSingleton.getActiveAccountOrNull()?.name)
        // Called directly with Anna's old token: a 401 shows the server ended that session, not
        // only the app's record of it.
        val userData = URL(server.url("login.mailservice.example") + "api/pub/user/data").openConnection() as HttpURLConnection
        userData.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(401, userData.responseCode)
    }

    @Test
    fun logOutOfTheLastAccountShowsTheLogin() {
        openAnnasProfileSheet(alone = true)
        // The first start's language offer comes up on the list two seconds after it shows.
        rule.mainClock.advanceTimeBy(2_500)
        logOut()
        // The onboarding title shows the login screen is up.
        rule.awaitText(context.getString(R.string.onboarding_title_1))
        assertEquals(0, AccountManagerSingleton.getAccounts().size)
    }

    @Test
    fun theSystemsAddAccountOpensTheLoginBesideASignedInAccount() {
        stub.signIn()
        // Passed nulls for the response, features and options; the reply bundle holds the intent
        // to launch under KEY_INTENT.
        val reply = MyAccountAuthenticator(context, context).addAccount(null, "lv.inbox.account", null, null, null)
        ActivityScenario.launch<Activity>(reply.getParcelable<Intent>(AccountManager.KEY_INTENT)!!).use {
            // The login opens even with Anna already signed in.
            rule.awaitText(context.getString(R.string.onboarding_title_1))
        }
    }
}
