/*
 * Creates two signed-in accounts with the second one active, then deletes the active account
 * through AccountDeleteModelView. The request travels through the interactor and service on an
 * HTTP client that carries a token refresher. One test checks the server, the local account list
 * and the restart callback after a successful delete. The other points the server address at an
 * unreachable port and checks that both accounts remain and no restart happens.
 */
package lv.inbox.v2.deleteaccount

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.deleteaccount.model.AccountDeleteModule
import lv.inbox.v2.giveTheDeviceAnId
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Deleting the account through AccountDeleteModelView, its interactor and service, against the stand-in login and mail servers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountDeleteTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A new server per test instance, because JUnit creates the class again for each test method.
     */
    private val server = StubServer(0, null)
    private val ams = AccountManagerSingleton
    private lateinit var vm: AccountDeleteModelView

    @Before
    fun setUp() {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        // The device is given an ANDROID_ID before the requests are made.
        giveTheDeviceAnId(context)
        ams.init(context)
        ams.createAccount("berzs@mail.example", logInAtStub(server, "berzs", "berzs123"))
        // Of the two accounts created here, the one set active is the one the delete acts on.
        ams.setActiveAccount(ams.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123")))
        val authBus = AuthBus()
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), authBus)
        // The client comes from NetworkModule with the AuthBus and token refresher, as in the app,
        // so the delete request goes out with the active account's token.
        val service = AccountDeleteModule.provideAccountDeleteService(NetworkModule().provideHttpclient(ams, authBus, refresher), ams)
        vm = AccountDeleteModelView(AccountDeleteModule.provideAccountDeleteInteractor(service), ams)
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    @Test
    fun theAccountIsDeletedOnTheServerAndTheNextOneBecomesActive() {
        var restarted = false
        // The lambda stands in for the app restart. The flag shows whether deletion reached its
        // success path.
        vm.accountDelete(context) { restarted = true }
        awaitOnMain({ vm.showLoading }) { restarted }
        assertFalse(vm.showLoading)
        // Only the other account is left, and it has become the active one.
        assertEquals(listOf("berzs@mail.example"), ams.getAccounts().map { it.name })
        assertEquals("berzs@mail.example", ams.getActiveAccountOrNull()?.name)
        // Logging in again with the deleted user's credentials must fail, which shows that the
        // server removed the user as well.
        assertThrows(Exception::class.java) { logInAtStub(server, "anna", "anna123") }
    }

    @Test
    fun whenTheServerCannotBeReachedTheAccountStays() {
        // The address is changed after setUp, so the service built there connects to the
        // unreachable port when the request is made.
        System.setProperty("inbox.server", "http://127.0.0.1:1")
        var restarted = false
        vm.accountDelete(context) { restarted = true }
        // The failure is logged once loading ends; polling showLoading alone can miss a quick failure.
        awaitOnMain({ vm.showLoading }) { !vm.showLoading && ShadowLog.getLogs().any { it.type == Log.ERROR } }
        assertFalse(restarted)
        // Both accounts are still present, so a failed request removes nothing locally.
        assertEquals(2, ams.getAccounts().size)
    }
}
