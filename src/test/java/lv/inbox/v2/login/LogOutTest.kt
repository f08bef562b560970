package lv.inbox.v2.login

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.v2.StubApp
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.awaitText
import lv.inbox.v2.giveTheDeviceAnId
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.openTheInbox
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Anna's accounts in the running app: switching in the profile sheet, and logging out through the Hilt-built view model that its dialog uses, with a second account left. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LogOutTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val stub = StubApp()
    private val context = stub.context
    private val server get() = stub.server

    /** Anna's inbox, with Bērzs signed in before her, and her profile sheet open. */
    private fun openAnnasProfileSheet() {
        giveTheDeviceAnId(context)
        stub.signIn("berzs@mail.example", "berzs123")
        stub.signIn()
        rule.openTheInbox(stub)
        rule.onNodeWithTag("search_bar_account").performClick()
    }

    @Test
    fun theProfileSheetSwitchesToTheOtherAccountsInbox() {
        openAnnasProfileSheet()
        rule.onNodeWithTag("profile_account_berzs@mail.example").performClick()
        rule.awaitText("Hello")
        rule.onNodeWithText("Meeting on Friday").assertDoesNotExist()
        assertEquals("berzs@mail.example", AccountManagerSingleton.getActiveAccountOrNull()?.name)
    }

    @Test
    fun logOutEndsTheSessionRemovesTheAccountAndActivatesTheOtherOne() {
        giveTheDeviceAnId(context)
        AccountManagerSingleton.init(context)
        AccountManagerSingleton.createAccount("anna@mail.example", logInAtStub(server, "anna@mail.example", "anna123"))
        AccountManagerSingleton.createAccount("berzs@mail.example", logInAtStub(server, "berzs@mail.example", "berzs123"))
        val token = AccountManagerSingleton.getAuthToken()!!
        lateinit var vm: AuthenticationViewModel
        stub.launch().onActivity { vm = ViewModelProvider(it as ComponentActivity)[AuthenticationViewModel::class.java] }

        vm.onAuthenticationEvents(urlFromLogin = "", event = AuthenticationEvents.OnLogOut, cookies = "")

        awaitOnMain({ AccountManagerSingleton.getAccounts().toList() }) { vm.isLogout.value }
        assertEquals(listOf("anna@mail.example"), AccountManagerSingleton.getAccounts().map { it.name })
        assertEquals("anna@mail.example", AccountManagerSingleton.getActiveAccountOrNull()?.name)
        val userData = URL(server.url("login.mailservice.example") + "api/pub/user/data").openConnection() as HttpURLConnection
        userData.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(401, userData.responseCode)
    }
}
