/*
 * Shows the Mail Plus subscription offer and carries a purchase through to the backend. Once
 * injected and inflated, the dialog opens a BillingClientWrapper with itself as purchase listener,
 * picks the promotion text and queries products, binding price and purchase click to the month
 * button. A successful purchase shows a spinner and hands off to a backend call on an IO
 * coroutine. A failed product query turns the button into a disabled notice. Dismissal closes the
 * billing connection, then runs the caller's listener if one was set.
 */
package lv.inbox.mailapp.activity

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.github.dmstocking.optional.java.util.Optional

import javax.inject.Inject

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import lv.inbox.mailapp.MailAppApplication
import lv.inbox.mailapp.R
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder
import lv.inbox.mailapp.sync.MailSyncAdapter
import lv.inbox.mailapp.sync.MailSyncRequester
import lv.inbox.mailapp.util.AppConf
import lv.inbox.purchases.BillingClientWrapper
import lv.inbox.v2.rest.PurchaseSubscriptionService
import lv.inbox.v2.rest.UserDataApiService.Companion.UserData

open class SubscriptionDialog(val account: Account,
                              val context1: Context,
                              private val userData: UserData,
                              val purchaseId: String)
    : DialogFragment(),
    BillingClientWrapper.OnPurchaseListener {

    /**
     * Injected fields stay unset until onCreateView runs the injection, so nothing may read them
     * earlier.
     */
    @Inject
    lateinit var syncRequester: MailSyncRequester

    @Inject
    lateinit var serviceBuilderFactory: ServiceBuilder.Factory

    lateinit var billingClientWrapper: BillingClientWrapper

    /**
     * Exceptions thrown in the purchase coroutine end here and are only logged, so the user sees
     * no message for them.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, throwable.toString())
    }

    @Inject
    lateinit var appConf: AppConf

    /**
     * Assigned by the caller after construction, and lateinit so onDismiss can check whether
     * anyone set it.
     */
    lateinit var onDismissListener: () -> Unit

    companion object {
        const val TAG = "SubscriptionDialog"
        const val SUBSCRIPTION_PRODUCT_CHANGED = "subscription_product_changed"
    }

    /**
     * Empty until onCreateView builds it from the user data, and the button's click handler passes
     * it to each purchase.
     */
    var transactionId = ""

    override fun onPurchaseSuccess(purchase: Purchase?) {
        try {
            // requireView throws if the view is gone, which lands in the catch below and shows a
            // toast instead.
            requireView().findViewById<ProgressBar>(R.id.mail_plus_loading).visibility = View.VISIBLE

            val webService: PurchaseSubscriptionService = serviceBuilderFactory
                .create("https://purchase.mailservice.example/api/google/", Optional.of(account))
                .build(PurchaseSubscriptionService::class.java)

            // A fresh scope on the IO dispatcher runs the three-argument onPurchaseSuccess with
            // the service, purchase and this dialog, and it is not tied to the fragment's
            // lifecycle.
            CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
                onPurchaseSuccess(webService, purchase, this@SubscriptionDialog)
            }
        } catch (e: Exception) {
            Toast.makeText(requireActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        billingClientWrapper.closeConnection()
        // Reading an unassigned lateinit would throw, so the listener runs only when the caller
        // set one.
        if (this::onDismissListener.isInitialized) {
            onDismissListener()
        }
        super.onDismiss(dialog)
    }

    /**
     * Asks MailSyncAdapter to sync this account under the content authority from AppConf, with
     * extras marking it as a Mail Plus sync.
     */
    internal fun applyMailSync() {
        val extras = Bundle()
        extras.putInt("SYNC_KEY", 8192)
        extras.putBoolean("SYNC_MAIL_PLUS", true)
        MailSyncAdapter.requestSync(account, AppConf.get(context1).getContentAuthority(), extras, context1)
    }

    override fun onPurchaseFailure(error: BillingClientWrapper.Error) {
        Log.e(TAG, error.debugMessage)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              bundle: Bundle?): View? {
        // Must come first so that syncRequester, serviceBuilderFactory and appConf are populated.
        MailAppApplication
            .getComponent(context)
            .inject(this)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setDimAmount(.75f)
        // For example, id 5 and domainId 3 give "5_3".
        transactionId = "${userData.id}_${userData.domainId}"

        return inflater.inflate(R.layout.mail_plus_subscription_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()

        billingClientWrapper = BillingClientWrapper(context)
        billingClientWrapper.setOnPurchaseListener(this)

        val promotionTextView = requireView().findViewById<TextView>(R.id.promotion_textView)
        // This is the default text. parseInt below throws if the account's stored domain_id is
        // missing or not numeric.
        var res = R.string.promotional_letters
        // Accounts on domain 82 are offered IMAP access instead
        if (Integer.parseInt(AccountManager.get(this.context).getUserData(account, "domain_id")) == 82) {
            res = R.string.subscription_imap_access
        }
        promotionTextView.text = context1.getString(res)

        displayProducts(billingClientWrapper)
    }

    private fun displayProducts(billingClientWrapper: BillingClientWrapper) {
        billingClientWrapper.queryProducts(object : BillingClientWrapper.OnQueryProductsListener {
            override fun onSuccess(products: List<ProductDetails>) {
                // Every product binds to the same month button, so with several products the last
                // one's price and click handler remain.
                products.forEach { product ->
                    val subButton = requireView().findViewById<AppCompatButton>(R.id.mail_plus_sub_month)
                    subButton?.let {
                        // The price is the first pricing phase of the first offer, and if any
                        // level is missing the argument passed is null.
                        it.text = getString(R.string.month_subscription, product.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice)
                        it.setOnClickListener {
                            billingClientWrapper.purchase(requireActivity(), product, transactionId)
                        }
                    }
                }
            }

            override fun onFailure(error: BillingClientWrapper.Error) {
                try {
                    // The alert is built via runOnUiThread, and nothing appears if the fragment
                    // has no activity.
                    activity?.runOnUiThread {
                        AlertDialog.Builder(requireContext())
                            .setMessage(when (error.responseCode) {
                                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                                    getString(R.string.requires_google_play) + "\r\n" + getString(R.string.mail_plus_sub_contact_support)
                                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> { getString(R.string.update_google_play_store_app) }
                                else -> {
                                    error.debugMessage + "\r\n" + getString(R.string.mail_plus_sub_contact_support)
                                }
                            })
                            .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                    // Disabling the button with a "try later" label keeps any purchase from
                    // starting.
                    requireView().findViewById<AppCompatButton>(R.id.mail_plus_sub_month)!!
                        .setText(getString(R.string.please_try_later))
                    requireView().findViewById<AppCompatButton>(R.id.mail_plus_sub_month)!!
                        .setEnabled(false)
                } catch (exc: Exception) {
                    // Reached when the view or context is gone, such as after dismissal, and only
                    // the billing error is logged.
                    Log.e(TAG, error.debugMessage)
                }
            }
        })
    }
}
