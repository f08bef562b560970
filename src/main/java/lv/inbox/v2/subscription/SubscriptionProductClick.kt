/*
 * Adapts the purchase view model into a product-click callback, forwarding each clicked product
 * with the held activity, which must be non-null by then.
 */
package lv.inbox.v2.subscription

import android.app.Activity

import com.android.billingclient.api.ProductDetails

internal class SubscriptionProductClick(
    private val activity: Activity?,
    private val purchaseViewModel: PurchaseViewModel
) : (ProductDetails) -> Unit {
    override fun invoke(productDetails: ProductDetails) {
        purchaseViewModel.purchase(activity!!, productDetails)
    }

}
