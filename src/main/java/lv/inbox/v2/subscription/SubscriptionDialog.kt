/*
 * Shows a subscription purchase dialog driven by PurchaseViewModel state. SubscriptionDialog
 * collects the product list and the server purchase result, resolves the account's user data and a
 * light or dark theme, and passes everything to Dialog. If user data is missing, it dismisses at
 * once. Dialog draws a card with subscriptionDialogContent, opens the web subscription page when a
 * successful product query returns no products, and closes when the server reports a successful
 * purchase. A failed product query goes through AlertDialog, which logs a screen view, opens the
 * same page and dismisses.
 */
package lv.inbox.v2.subscription

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.android.billingclient.api.ProductDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.rest.UserDataApiService
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.subscription.PurchaseViewModel.PurchaseState

@Composable
fun SubscriptionDialog(
    purchaseViewModel: PurchaseViewModel,
    onDialogDismiss: () -> Unit,
    settingsViewModel: SettingsViewModel = hiltViewModel()
) {
    // Both flows are collected as Compose state, so each new value recomposes the dialog and
    // restarts the keyed effects in Dialog.
    val productDetailsListResponse =
        purchaseViewModel.purchaseList.collectAsState().value
    val serverPurchaseResultState =
        purchaseViewModel.serverPurchaseResultState.collectAsState().value

    val context = LocalContext.current
    val activity = context as? Activity
    val account = purchaseViewModel.getAccount()
    val accountManager  = AccountManager.get(context)
    // User data is built from the view model's account and AccountManager. A null result triggers
    // the early dismissal below.
    val userData = UserDataApiService.Companion.UserData.fromAccountData(account, accountManager)

    val theme = settingsViewModel.themeFlow.collectAsState().value
    // Reads the system night-mode bits. A missing configuration counts as not dark.
    val isDarkTheme = context.resources?.configuration?.uiMode?.and(
        Configuration.UI_MODE_NIGHT_MASK
    ) == Configuration.UI_MODE_NIGHT_YES
    // An explicit "light" or "dark" setting wins, ignoring case. Any other value, including null,
    // follows the system. Example: theme null with night mode off gives "light", and theme "Dark"
    // gives "dark" whatever the system says.
    val themeType = if ((theme?.lowercase() == "light") ||
        ((theme?.lowercase() != "dark") && !isDarkTheme)
    ) {
        "light"
    } else {
        "dark"
    }

    // Without user data the subscription cannot proceed, so the dialog is dismissed right away
    if (userData == null) {
        Log.e("SubscriptionDialog", "UserData is null, cannot proceed with subscription")
        // Dismissal runs inside an effect rather than during composition, and the return skips the
        // rest of the body, so no dialog is drawn.
        LaunchedEffect(Unit) {
            onDialogDismiss()
        }
        return
    }

    // Only domain id 82 yields true, and Dialog receives the flag as euDomain.
    val isLatgale = userData.domainId.toInt() == 82

    JetPackComposeTheme(themeType) {
        // A product click needs an Activity, so clicks do nothing when the context is not one.
        Dialog(
            productDetailsListResponse,
            serverPurchaseResultState,
            isLatgale,
            settingsViewModel,
            { productDetails ->
                activity?.let { purchaseViewModel.purchase(it, productDetails) }
            },
            onDialogDismiss
        )
    }
}

@Composable
fun AlertDialog(
    settingsViewModel: SettingsViewModel,
    onDialogDismiss: () -> Unit
) {
    // showDialog is never set to false here, so the browser launch and dismissal below run on each
    // composition.
    var showDialog by remember { mutableStateOf(true) }
    val languageFlow = settingsViewModel.getLanguage.collectAsState().value
    if (showDialog) {
        // Keyed on Unit, so the screen-view event is logged once each time AlertDialog enters
        // composition.
        LaunchedEffect(Unit) {
            val params = Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, "SubscriptionDialogError")
                putString(
                    FirebaseAnalytics.Param.SCREEN_CLASS, "SubscriptionDialogError"
                )
                putString(
                    FirebaseAnalytics.Param.SCREEN_CLASS, "SubscriptionDialogErrorClass"
                )
            }
            Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        }
        val context = LocalContext.current
        // The current language setting goes into the query string.
        val url = "https://billing.mailhost.example/premium/mail?language=$languageFlow"
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        context.startActivity(intent)
        onDialogDismiss()
    }

}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Dialog(
    productDetailsListResponse: PurchaseViewModel.PurchaseListResponse,
    serverResponse: PurchaseViewModel.PurchaseState,
    euDomain: Boolean,
    settingsViewModel: SettingsViewModel,
    onProductClick: (ProductDetails) -> Unit,
    onDialogDismiss: () -> Unit
) {
    val context = LocalContext.current
    var showDialog by remember { mutableStateOf(true) }
    val background = MaterialTheme.colorScheme.surface
    // Treats the surface as dark when all three RGB channels are below half. For example, (0.1,
    // 0.1, 0.12) counts as dark, but (0.6, 0.1, 0.1) does not.
    val isDarkTheme = background.red < 0.5f && background.green < 0.5f && background.blue < 0.5f
    val languageFlow = settingsViewModel.getLanguage.collectAsState().value

    // Re-runs for each new product list response. Only an empty list with Success acts, and every
    // other combination leaves the dialog open.
    LaunchedEffect(productDetailsListResponse) {
        when {
            productDetailsListResponse.productList.isEmpty() && productDetailsListResponse.state == PurchaseState.Success -> {

                // No products available: open the subscription page in the browser instead
                try {
                    val url = "https://billing.mailhost.example/premium/mail?language=$languageFlow"
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )

                    // Add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity
                    if (context !is android.app.Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    context.startActivity(intent)
                } catch (e: Exception) {
                    // A launch failure, such as no app able to open the link, is only logged, and
                    // the dialog still closes below.
                    Log.e("SubscriptionDialog", "Failed to open subscription URL", e)
                }

                // Hiding the dialog locally first stops the card from being drawn while the caller
                // handles the dismissal.
                showDialog = false
                onDialogDismiss()
            }
        }
    }

    // Only a successful server purchase closes the dialog. Other states keep it open and still
    // reach subscriptionDialogContent.
    LaunchedEffect(serverResponse) {
        when (serverResponse) {
            PurchaseState.Success -> {
                showDialog = false
                onDialogDismiss()
            }
            else -> {
            }
        }
    }
    if (showDialog) {
        // A back press and a tap outside both go through onDismissRequest, which closes in the
        // same two steps as the effects above.
        androidx.compose.ui.window.Dialog(
            onDismissRequest = {
                showDialog = false
                onDialogDismiss()
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            // testTagsAsResourceId exposes the subscription_dialog tag as a resource id to UI
            // automation tools.
            Card(
                shape = RoundedCornerShape(7.dp),
                colors = CardDefaults.cardColors(
                    MaterialTheme.colorScheme.surface
                ),
                modifier = Modifier
                    .semantics(
                        mergeDescendants = false,
                        properties = { testTagsAsResourceId = true }
                    ).width(340.dp)
                    .height(400.dp)
                    .testTag("subscription_dialog")
            ) {
                subscriptionDialogContent(
                    serverResponse,
                    isDarkTheme,
                    euDomain,
                    productDetailsListResponse,
                    onProductClick
                )
            }
        }
        // Evaluated only while showDialog is true. A failed product query composes AlertDialog
        // next to the card.
        when (productDetailsListResponse.state) {
            PurchaseState.Failure -> {
                AlertDialog(
                    settingsViewModel
                ) { onDialogDismiss() }
            }
            else -> {
            }
        }


    }
}
