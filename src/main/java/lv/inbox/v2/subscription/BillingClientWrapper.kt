/*
 * Wraps the Play Billing client for a single subscription product: it looks up the product's
 * details, launches the purchase flow, and reports completed purchases to a server before
 * requesting a mail sync. Every billing call goes through onConnected, which opens a connection
 * and runs the action only after a successful setup. Results reach observers through two
 * MutableStateFlows. purchaseList holds the outcome of the product query, and
 * serverPurchaseResultState tracks server registration (None, then Loading, then Success or
 * Failure). Completed flows come back through onPurchasesUpdated, are filtered by processPurchase,
 * and are sent on by onPurchaseSuccess.
 */
package lv.inbox.v2.subscription

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.github.dmstocking.optional.java.util.Optional

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

import lv.inbox.mailapp.R
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder
import lv.inbox.mailapp.sync.MailSyncAdapter
import lv.inbox.v2.rest.PurchaseSubscriptionService
import lv.inbox.v2.rest.UserDataApiService

/**
 * Each instance is tied to one activity, account and set of user data; transactionId is passed as
 * both the account id and the profile id of every billing flow.
 */
@Singleton
class BillingClientWrapper(
    val context: Context,
    val serviceBuilderFactory: ServiceBuilder.Factory,
    val activity: Activity,
    val transactionId: String,
    val account: Account,
    val userData: UserDataApiService.Companion.UserData,
) : PurchasesUpdatedListener {

    /**
     * Starts at None and is replaced by a Success response carrying the product list, or a Failure
     * response carrying the error, when queryProducts gets its answer.
     */
    val purchaseList: MutableStateFlow<PurchaseListResponse> =
        MutableStateFlow(PurchaseListResponse(PurchaseState.None))
    /**
     * Moves from None to Loading when a purchase is sent to the server, then to Success or Failure
     * depending on the server reply.
     */
    val serverPurchaseResultState: MutableStateFlow<PurchaseState> =
        MutableStateFlow(PurchaseState.None)

    /**
     * Registering this instance as the listener is what routes finished purchase flows into
     * onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * Errors thrown inside the server-call coroutine end here and are only logged;
     * serverPurchaseResultState is not changed by this handler.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, error ->
        error.message?.let { Log.e(TAG, it) }
    }

    /**
     * With the defaults, productList is empty, because listOfNotNull(null) yields an empty list,
     * and error is code 200 with an empty message.
     */
    data class PurchaseListResponse(
        val state: PurchaseState,
        val productList: List<ProductDetails> = listOfNotNull(null),
        val error: Error = Error(200, ""),
    )

    data class Error(val responseCode: Int, val debugMessage: String)

    enum class PurchaseState {
        Success,
        Failure,
        None,
        Loading
    }

    /**
     * Uses the offer token of the first subscription offer, so productDetails must carry at least
     * one subscription offer; a null offer list or token throws inside the callback. The flow is
     * launched on the activity's UI thread, as the billing library requires.
     */
    fun purchase(productDetails: ProductDetails) {
        onConnected {
            activity.runOnUiThread {
                billingClient.launchBillingFlow(
                    activity,
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                            listOf(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(productDetails.subscriptionOfferDetails?.get(0)?.offerToken!!)
                                    .build()
                            )
                        )
                        .setObfuscatedAccountId(transactionId)
                        .setObfuscatedProfileId(transactionId)
                        .build()
                )
            }
        }
    }

    /**
     * The listener is called asynchronously, and only if the connection setup reports OK.
     */
    fun queryProductsForType(
        productList: List<QueryProductDetailsParams.Product>,
        listener: ProductDetailsResponseListener
    ) {
        onConnected {
            billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build(),
                listener
            )
        }
    }

    fun closeConnection() {
        billingClient.endConnection()
    }

    /**
     * Each call starts a connection with its own listener; the action runs once on OK setup and is
     * silently dropped on any other code, and a disconnect is ignored without retry.
     */
    fun onConnected(function: () -> Unit) {
        val listener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    function()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        }
        billingClient.startConnection(listener)
    }

    /**
     * Example: an OK response with one product detail emits Success with a one-item list, while
     * any other code emits Failure with that code and debug message and an empty list.
     */
    fun queryProducts() {
        queryProductsForType(
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("24a25c80_ed5a_1a74_b152_9c629b5542b5")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
        ) { result: BillingResult, productDetailsList: MutableList<ProductDetails> ->
            val responseCode = result.responseCode
            val debugMessage = result.debugMessage
            // emit is a suspending call, so the conversion result is published from a coroutine on
            // the IO dispatcher.
            CoroutineScope(Dispatchers.IO).launch {
                purchaseList.emit(
                    if (responseCode == BillingClient.BillingResponseCode.OK) PurchaseListResponse(
                        PurchaseState.Success,
                        productDetailsList
                    )
                    else PurchaseListResponse(
                        PurchaseState.Failure,
                        error = Error(
                            responseCode,
                            debugMessage
                        )
                    )
                )
            }
        }
    }

    /**
     * Cancelled or failed flows only log. Because the try wraps the whole loop, an exception from
     * one purchase skips the purchases after it.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                Log.e(TAG, "Purchase null")
                return
            }
            try {
                purchases.also { purchaseList ->
                    for (purchase in purchaseList) {
                        processPurchase(purchase)
                    }
                }
            } catch (e: Exception) {
                e.message?.let { Log.e(TAG, it) }
            }
        } else {
            Log.e(TAG, "BillingResponseCode not OK")
        }
    }

    /**
     * Purchases in any other state, such as pending, are ignored here.
     */
    fun processPurchase(purchase: Purchase) {
        // 1 = Purchase.PurchaseState.PURCHASED
        if (purchase.purchaseState == 1)
            onPurchaseSuccess(purchase)
    }

    /**
     * A null purchase sends SUBSCRIPTION_PRODUCT_CHANGED in place of a purchase token. The outer
     * catch covers only failures while building the service, not the launched call.
     */
    fun onPurchaseSuccess(purchase: Purchase?) {
        try {
            val mediaServiceBuilder = serviceBuilderFactory.create(
                "https://purchase.provider.example/api/google/",
                Optional.of(account)
            )

            val service = mediaServiceBuilder.build(PurchaseSubscriptionService::class.java)

            CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {

                // Loading is emitted before the network call so collectors can show progress while
                // it runs.
                serverPurchaseResultState.emit(PurchaseState.Loading)

                val result = service.purchaseSubscription(
                    subscriptionId = purchase?.purchaseToken ?: SUBSCRIPTION_PRODUCT_CHANGED,
                    packageName = context.packageName,
                    productId = "24a25c80_ed5a_1a74_b152_9c629b5542b5",
                    username = userData.username,
                    domainName = userData.domainName,
                    domainId = userData.domainId,
                    language = userData.language
                )

                // Any status other than exactly 200, including other 2xx codes, counts as a
                // failure and also ends the billing connection.
                if (result.code() != 200) {
                    serverPurchaseResultState.value = PurchaseState.Failure
                    closeConnection()
                    Toast.makeText(
                        context,
                        R.string.something_went_wrong,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    // Success is emitted first, then a profile sync is requested; the account's
                    // mail_plus user data is the server's transaction, stored by that sync.
                    serverPurchaseResultState.emit(PurchaseState.Success)
                    // The sync is requested before the connection is closed; both run only after
                    // Success has been emitted.
                    applyMailSync()
                    closeConnection()
                }
            }
        } catch (e: Exception) {
            serverPurchaseResultState.value = PurchaseState.Failure
            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds sync extras that flag a mail_plus refresh and requests the sync for the bound account
     * under the app's provider authority.
     */
    fun applyMailSync() {
        val settingsBundle = Bundle()
        settingsBundle.putInt("SYNC_KEY", 8192)
        settingsBundle.putBoolean("SYNC_MAIL_PLUS", true)
        MailSyncAdapter.requestSync(account, "lv.inbox.provider.v3", settingsBundle, context)
    }

    companion object {
        /**
         * Sent as the subscription id when onPurchaseSuccess receives no purchase.
         */
        const val SUBSCRIPTION_PRODUCT_CHANGED = "subscription_product_changed"
        const val TAG = "BillingClientWrapper"
    }
}
