/*
 * Renders the subscription dialog body inside a Column: a ConstraintLayout holding the product
 * card layout takes the free space, and under it a white spinner fades in only while the purchase
 * state equals Loading. The top-level subscriptionDialogContent builds a
 * SubscriptionDialogCardContent from its arguments and runs its Content extension in the caller's
 * ColumnScope, which Content needs for weight.
 */
package lv.inbox.v2.subscription

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.constraintlayout.compose.ConstraintLayout

import com.android.billingclient.api.ProductDetails

internal class SubscriptionDialogCardContent(
    private val serverResponse: PurchaseViewModel.PurchaseState,
    private val isDarkTheme: Boolean,
    private val euDomain: Boolean,
    private val productDetailsListResponse: PurchaseViewModel.PurchaseListResponse,
    private val onProductClick: (ProductDetails) -> Unit
) {

    @Composable
    fun ColumnScope.Content() {
        // weight(1f) comes from the ColumnScope receiver and gives the layout the height left
        // after the spinner is measured; fillMaxSize then fills that share.
        val modifier = Modifier.weight(1f).fillMaxSize()

        ConstraintLayout(modifier = modifier) {
            SubscriptionDialogCardLayout(
                isDarkTheme,
                euDomain,
                productDetailsListResponse,
                onProductClick,
                this
            )
        }

        // Progress overlay while the purchase is being processed
        AnimatedVisibility(
            visible = serverResponse == PurchaseViewModel.PurchaseState.Loading
        ) {
            CircularProgressIndicator(color = Color.White)
        }
    }
}

@Composable
fun ColumnScope.subscriptionDialogContent(
    serverResponse: PurchaseViewModel.PurchaseState,
    isDarkTheme: Boolean,
    euDomain: Boolean,
    productDetailsListResponse: PurchaseViewModel.PurchaseListResponse,
    onProductClick: (ProductDetails) -> Unit
) {
    with(SubscriptionDialogCardContent(serverResponse, isDarkTheme, euDomain, productDetailsListResponse, onProductClick)) {
        Content()
    }
}
