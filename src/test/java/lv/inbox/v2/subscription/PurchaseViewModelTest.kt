/*
 * Builds PurchaseViewModel with the app's real purchase service against a local StubServer and
 * checks the two failure states it reports. setUp points the app at the server through the
 * inbox.server system property, signs in, stores a user profile on the account, and wires the
 * purchase client, service and interactor. tearDown closes the server and clears the property.
 * With no billing store under Robolectric the product list ends in Failure. A purchase handed
 * straight to onPurchasesUpdated also ends in Failure, because the server does not accept it.
 */
package lv.inbox.v2.subscription

import android.accounts.AccountManager
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import lv.inbox.v2.rest.UserDataApiService.Companion.Privacy
import lv.inbox.v2.rest.UserDataApiService.Companion.UserData
import lv.inbox.v2.subscription.PurchaseViewModel.PurchaseState
import lv.inbox.v2.subscription.di.PurchaseModule
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** The Mail Plus purchase through PurchaseViewModel: no Play store here, and the stand-in purchase server takes nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Port 0 lets the server take a free port; port() reads it when the base URL is built.
     */
    private val server = StubServer(0, null)
    private lateinit var vm: PurchaseViewModel

    @Before
    fun setUp() {
        // Set before any client or service is built, so they all send their requests to the local
        // server.
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        val ams = AccountManagerSingleton
        ams.init(context)
        val account = ams.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123"))
        // The stored profile has no activeTransaction, so the account has no purchase of its own
        // when the test starts.
        UserData(7, "anna", "mail.example", 1, forename = "Anna", surname = "Ozola", avatarUrl = "", privacy = Privacy(false, false, false, false),
            gender = null, language = "lv", birthday = null, activeTransaction = null).applyTo(account, AccountManager.get(context))
        val authBus = AuthBus()
        // Given to the purchase HTTP client, which needs it for its auth handling.
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), authBus)
        val service = PurchaseModule.providePurchaseService(NetworkModule().provideHttpClientForPurchase(ams, authBus, refresher), ams)
        vm = PurchaseViewModel(context, ams, PurchaseModule.providePurchaseInteractor(PurchaseModule.providePurchaseServiceRepository(service)))
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    @Test
    fun withoutAStoreTheProductsFailToLoadSoTheDialogOpensTheWebPage() {
        // Nothing is triggered here: the view model loads its products on its own, and with no
        // billing store that load ends in Failure.
        awaitOnMain({ vm.purchaseList.value }) { vm.purchaseList.value.state == PurchaseState.Failure }
    }

    @Test
    fun aPurchaseThePurchaseServerDoesNotTakeEndsInFailure() {
        // An OK billing result, so the view model goes on to send the purchase to the server
        // rather than stopping at the billing response.
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // The purchase is built from JSON with a token and purchaseState 1, and with an empty
        // signature.
        vm.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"purchaseToken":"token-1","purchaseState":1}""", "")))
        awaitOnMain({ vm.serverPurchaseResultState.value }) { vm.serverPurchaseResultState.value == PurchaseState.Failure }
    }
}
