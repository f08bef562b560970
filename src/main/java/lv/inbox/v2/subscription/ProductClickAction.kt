/*
 * Wraps a product click handler so that each click first logs a screen-view analytics event and
 * then passes the product to the callback.
 */
package lv.inbox.v2.subscription

import android.os.Bundle
import com.android.billingclient.api.ProductDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class ProductClickAction(
    private val onProductClick: (ProductDetails) -> Unit,
    private val item: ProductDetails,
) : () -> Unit {

    /**
     * Logging comes before the callback, so the event is recorded even if onProductClick throws.
     */
    override fun invoke() {
        val analytics = Firebase.analytics
        val bundle = Bundle()
        // Screen name and class carry the same fixed value, so every product button reports the
        // same screen.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "SubscriptionDialogButton")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SubscriptionDialogButton")
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        onProductClick(item)
    }
}
