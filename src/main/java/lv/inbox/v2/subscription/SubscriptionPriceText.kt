/*
 * Renders a billing product's price as white text in a row, using the first pricing phase of the
 * first subscription offer and switching to a monthly label when the price has a decimal
 * separator.
 */
package lv.inbox.v2.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.android.billingclient.api.ProductDetails
import lv.inbox.mailapp.R

/**
 * Being a RowScope extension, this composable can only be called inside a Row's content.
 */
@Composable
fun RowScope.SubscriptionPriceText(
    item: ProductDetails
) {

    // The product must have at least one offer with at least one pricing phase; a null list throws
    // at the !! below, and an empty list throws at get(0).
    val formattedPrice = item.subscriptionOfferDetails?.get(0)?.pricingPhases
        ?.pricingPhaseList?.get(0)?.formattedPrice

    // A price with a decimal separator is shown as the monthly subscription label
    val priceText = if (formattedPrice!!.contains(".") || formattedPrice.contains(",")) {
        // For example, "9.99" or "9,99" is inserted into month_subscription and the result is
        // upper-cased, while "100" falls through unchanged.
        LocalContext.current.getString(R.string.month_subscription, formattedPrice)
            .uppercase()
    } else {
        formattedPrice
    }

    Text(
        text = priceText,
        color = Color.White
    )
}

/**
 * A product button's label: its price.
 */
fun ProductButtonContent(productDetails: ProductDetails): @Composable RowScope.() -> Unit = {
    SubscriptionPriceText(productDetails)
}
