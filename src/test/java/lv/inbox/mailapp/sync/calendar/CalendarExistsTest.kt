/*
 * Builds a CaldavFacade against a stub server, wired the way the app's module wires one, and
 * checks which calendars it lists for a newly created account. The system property must be set
 * before the account and the facade exist, because it points the app's setting at the stub server.
 * The @After method clears the property and closes the server, so no later test sees either.
 */
package lv.inbox.mailapp.sync.calendar

import android.app.Application
import android.content.Context
import android.accounts.AccountManager
import androidx.test.core.app.ApplicationProvider
import java.net.URI
import lv.inbox.auth.AuthenticationHelper
import lv.inbox.mailapp.MailAppModule
import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacade
import lv.inbox.mailapp.util.AppConf
import lv.inbox.mailapp.util.Prefs
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

// The onboarding's calendar step: the calendars in the account's CalDAV home, the facade built
// as MailAppHiltModule.caldavFacade builds it.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarExistsTest {
    /**
     * The port in use is read back through port() rather than fixed in the test.
     */
    private val server = StubServer(0, null)

    @After
    fun stop() {
        System.clearProperty("inbox.server")
        server.close()
    }

    @Test
    fun calendarsOfTheAccountOnTheServer() {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        val context = ApplicationProvider.getApplicationContext<Context>()
        AccountManagerSingleton.init(context)
        // The account is created with tokens from a login at the stub server, so it holds tokens
        // that server issued.
        val account = AccountManagerSingleton.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123"))
        val appConf = AppConf(context)
        val helper = AuthenticationHelper(context, Prefs(context, appConf), appConf, AccountManager.get(context))
        val facade = CaldavFacade(context, URI("https://calendar.mailservice.example/dav/cal"),
            MailAppModule.okHttpClientBuilder().build(), helper, account, null)

        // getCalendarList reads the calendars from the CalDAV home given to the facade; a new
        // account has just one, named default.
        val calendars = facade.getCalendarList(context).calendarList
        assertEquals(listOf("default"), calendars.map { it.displayName })
        // The href is the server's path to the account's calendar, with the '@' of the account
        // name percent-encoded as %40.
        assertEquals("/dav/cal/anna%40mail.example/default/", calendars[0].href)
    }
}
