package lv.inbox.v2.login

import android.content.Context
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.launchApp
import lv.inbox.v2.logInAtStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/** Logging out from the drawer's dialog, through the Hilt-built view model it uses, with a second account left. */
@RunWith(RobolectricTestRunner::class)
class LogOutTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StubServer(0, null)

    @After
    fun tearDown() {
        System.clearProperty("inbox.server")
        server.close()
    }

    @Test
    fun logOutEndsTheSessionRemovesTheAccountAndActivatesTheOtherOne() {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        AccountManagerSingleton.init(context)
        AccountManagerSingleton.createAccount("anna@mail.example", logInAtStub(server, "anna@mail.example", "anna123"))
        AccountManagerSingleton.createAccount("berzs@mail.example", logInAtStub(server, "berzs@mail.example", "berzs123"))
        val token = AccountManagerSingleton.getAuthToken()!!
        lateinit var vm: AuthenticationViewModel
        launchApp(context).onActivity { vm = ViewModelProvider(it as ComponentActivity)[AuthenticationViewModel::class.java] }

        vm.onAuthenticationEvents(urlFromLogin = "", event = AuthenticationEvents.OnLogOut, cookies = "")

        awaitOnMain({ AccountManagerSingleton.getAccounts().toList() }) { vm.isLogout.value }
        assertEquals(listOf("anna@mail.example"), AccountManagerSingleton.getAccounts().map { it.name })
        assertEquals("anna@mail.example", AccountManagerSingleton.getActiveAccountOrNull()?.name)
        val userData = URL(server.url("login.mailservice.example") + "api/pub/user/data").openConnection() as HttpURLConnection
        userData.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(401, userData.responseCode)
    }
}
