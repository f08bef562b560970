package lv.inbox.v2.login

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.StubApp
import lv.inbox.v2.giveTheDeviceAnId
import lv.inbox.v2.logInAtStub
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logging out from the drawer's dialog, through the Hilt-built view model it uses, with a second account left. */
@RunWith(RobolectricTestRunner::class)
class LogOutTest {
    @get:Rule val stub = StubApp()
    private val context = stub.context
    private val server get() = stub.server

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
