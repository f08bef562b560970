/*
 * Connects to the Play billing service as soon as the view model is built, loads the details of
 * one subscription product and publishes them through purchaseList. If setup or the query fails,
 * purchaseList gets a Failure state carrying the store's response code. purchase opens the store's
 * purchase screen for a chosen product, tagged with the active account's user and domain ids, and
 * sets serverPurchaseResultState to Loading. The store reports the outcome to onPurchasesUpdated,
 * which sends each purchase token to the server through PurchaseInteractor and maps the server's
 * HTTP status to Success or Failure. The store connection is closed in onCleared.
 */
package lv.inbox.v2.subscription

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import io.ktor.http.HttpStatusCode

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.rest.UserDataApiService

@HiltViewModel
class PurchaseViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val accountManagerSingleton: AccountManagerSingleton,
    private val purchaseInteractor: PurchaseInteractor) : ViewModel(), PurchasesUpdatedListener {

    companion object {
        /**
         * Sent to the server in place of a purchase token when onPurchaseSuccess is given no
         * purchase.
         */
        const val SUBSCRIPTION_PRODUCT_CHANGED = "subscription_product_changed"
        const val TAG = "PurchaseViewModel"
    }

    /**
     * Starts at None with an empty product list and the default error, until billing setup or the
     * product query reports back.
     */
    private val _purchaseList = MutableStateFlow(PurchaseListResponse(state = PurchaseState.None))
    val purchaseList = _purchaseList.asStateFlow()
    /**
     * Follows the purchase round trip: Loading while the store screen is open, then Success or
     * Failure from the server reply, or Failure when user data is missing or the store reports a
     * non-OK result.
     */
    private val _serverPurchaseResultState = MutableStateFlow(PurchaseState.None)
    val serverPurchaseResultState = _serverPurchaseResultState.asStateFlow()

    /**
     * Declared above the init block, so it is already built when init connects; this view model is
     * the listener, so every purchase result arrives in onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * Requires an active account, since the !! throws on null; purchase and onPurchaseSuccess both
     * call it before anything else.
     */
    fun getAccount(): Account {
        return accountManagerSingleton.activeAccountOrNull!!
    }

    private fun connectBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Products are queried only after a successful setup; a failed setup (no store on
                // the device) is a failed product load, which the dialog answers with the web page.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProducts()
                } else {
                    viewModelScope.launch {
                        _purchaseList.emit(PurchaseListResponse(PurchaseState.Failure, error = Error(billingResult.responseCode, billingResult.debugMessage)))
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    fun purchase(activity: Activity, productDetails: ProductDetails) {
        val userData = UserDataApiService.Companion.UserData.fromAccountData(getAccount(), AccountManager.get(context))
        // Without user data the attempt ends as Failure before any store screen opens.
        if (userData == null) {
            Log.e(TAG, "Cannot purchase: userData is null")
            _serverPurchaseResultState.value = PurchaseState.Failure
            return
        }

        viewModelScope.launch {
            _serverPurchaseResultState.emit(PurchaseState.Loading)
        }
        // Takes the first subscription offer's token; with no offers the token is an empty string.
        val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf<BillingFlowParams.ProductDetailsParams>(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            ))
            .setObfuscatedAccountId("${userData.id}_${userData.domainId}")
            .setObfuscatedProfileId("${userData.id}_${userData.domainId}")
            .build()

        // The outcome comes back later through onPurchasesUpdated, not through this call.
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Asks for exactly one subscription product; called once billing setup has succeeded.
     */
    fun queryProducts() {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("24a25c80_ed5a_1a74_b152_9c629b5542b5")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()))
                .build()

        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams) { billingResult,
                productDetailsList ->
            // check billingResult
            // process returned productDetailsList
            viewModelScope.launch {
                // An OK code publishes the returned list as Success, even when it is empty; any
                // other code publishes Failure with the store's code and debug message.
                when(billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        _purchaseList.emit(PurchaseListResponse(PurchaseState.Success, productDetailsList))
                    }
                    else -> _purchaseList.emit(PurchaseListResponse(PurchaseState.Failure, error = Error(billingResult.responseCode, billingResult.debugMessage)))
                }
            }



        }

    }

    /**
     * Called once for each purchase in an OK update, so several purchases mean several server
     * calls, each emitting into the same result state.
     */
    private fun onPurchaseSuccess(purchase: Purchase?) {
        val userData =UserDataApiService.Companion.UserData. fromAccountData(getAccount(), AccountManager.get(context))
        if (userData != null) {
            // With no user data nothing is sent and the result state keeps its current value.
            purchaseInteractor.sendPurchaseInfoToServerSide(
                purchaseToken = purchase?.purchaseToken ?: SUBSCRIPTION_PRODUCT_CHANGED,
                packageName = context.packageName,
                subscriptionId = "24a25c80_ed5a_1a74_b152_9c629b5542b5",
                user = userData.username,
                domain = userData.domainName,
                domainId = userData.domainId,
                language = userData.language
            ).onEach { dataState ->
                if (dataState.data != null) {
                    // Only states that carry data change the result: HTTP 200 gives Success and
                    // any other status gives Failure, while a state with only a message is logged
                    // and leaves the result as it is.
                    if (dataState.data!!.status == HttpStatusCode.OK) {
                        _serverPurchaseResultState.emit(PurchaseState.Success)
                    } else {
                        _serverPurchaseResultState.emit(PurchaseState.Failure)
                    }
                }
                dataState.message?.let { message ->
                    Log.e("Purchase status", message)
                }
            }.launchIn(viewModelScope)
        }
    }

    init {
        // Connecting here starts product loading as soon as the view model is created.
        connectBillingClient()
    }


    override fun onCleared() {
        super.onCleared()
        // Ties the store connection to the view model's lifetime.
        billingClient.endConnection()
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

        // A non-OK code, such as a user cancel, or a null list yields Failure without any server
        // call.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                onPurchaseSuccess(purchase)
            }
        } else {
            _serverPurchaseResultState.value = PurchaseState.Failure
        }
    }

    /**
     * The error defaults to code 200 with an empty message, which is used when a response carries
     * no error.
     */
    data class PurchaseListResponse(
        val state: PurchaseState,
        val productList: List<ProductDetails> = listOf(),
        val error: Error = Error(200, ""))

    enum class PurchaseState {
        Success,
        Failure,
        None,
        Loading
    }

    /**
     * Holds a BillingClient response code and its debug text, or the defaults set in
     * PurchaseListResponse.
     */
    data class Error(val responseCode: Int, val debugMessage: String)
}
