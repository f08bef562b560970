/*
 * Builds the subscription offer card inside an enclosing ConstraintLayout: a logo image at the
 * top, four rows of a check icon plus a feature text, then one purchase button per product.
 * SubscriptionConstraintContent holds the scope and the display choices, and its Content() places
 * every child with constrainAs against references it creates on that scope. euDomain picks the
 * storage figure and the fourth feature text, and isDarkTheme decides whether the check icons are
 * tinted. SubscriptionDialogCardLayout is the composable entry point: it builds the class from its
 * arguments and calls Content() once.
 */
package lv.inbox.v2.subscription

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.android.billingclient.api.ProductDetails
import lv.inbox.mailapp.R

/**
 * The scope must belong to the ConstraintLayout that hosts this content, since every ref and
 * constrainAs call below goes through it.
 */
class SubscriptionConstraintContent(
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val isDarkTheme: Boolean,
    private val euDomain: Boolean,
    private val productDetailsListResponse: PurchaseViewModel.PurchaseListResponse,
    private val onProductClick: (ProductDetails) -> Unit
) {
    @Composable
    fun Content() {
        // Reset the scope's reference bookkeeping before createRefs, so each recomposition hands
        // out references from a fresh start instead of piling up new ones.
        scope.reset()

        val context = LocalContext.current

        // Ten references: the logo, four icon/text pairs and the button. The destructuring order
        // decides which ref each name gets.
        val (
            mailPlusRef,
            checkIcon1Ref,
            text1Ref,
            checkIcon2Ref,
            text2Ref,
            checkIcon3Ref,
            text3Ref,
            checkIcon4Ref,
            text4Ref,
            buttonRef
        ) = scope.createRefs()

        // The logo is drawn at containerWidth by containerHeight (200 by 72 dp). Each check icon
        // uses mailPlusWidth and mailPlusHeight (60 by 50 dp), and every feature text is 230 dp
        // wide.
        val containerWidth = 200.dp
        val containerHeight = 72.dp
        val mailPlusWidth = 60.dp
        val mailPlusHeight = 50.dp
        val textWidth = 230.dp

        // with(scope) brings constrainAs, parent and the ref anchors into reach for each child.
        with(scope) {
            Image(
                painter = painterResource(R.drawable.mail_plus),
                contentDescription = "",
                modifier = Modifier
                    .width(containerWidth)
                    .height(containerHeight)
                    .constrainAs(mailPlusRef) { top.linkTo(parent.top) }
            )

            // In dark theme the check is tinted white; otherwise the filter is null and the
            // drawable keeps its own colours.
            Image(
                painter = painterResource(R.drawable.check),
                contentDescription = "",
                colorFilter = if (isDarkTheme) ColorFilter.tint(Color.White) else null,
                modifier = Modifier
                    .width(mailPlusWidth)
                    .height(mailPlusHeight)
                    .constrainAs(checkIcon1Ref) {
                        // Horizontally, each icon and its text are linked only to each other and
                        // never to the parent; vertically, the first row hangs from the logo's
                        // bottom.
                        end.linkTo(text1Ref.start)
                        top.linkTo(mailPlusRef.bottom)
                    }
            )

            // getString formats the storage figure into the string: "100" when euDomain is true,
            // "150" otherwise.
            Text(
                text = context.getString(
                    R.string.changeable_mailbox_storage,
                    if (euDomain) "100" else "150"
                ),
                fontSize = 20.sp,
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = FontFamily.SansSerif,
                maxLines = 2,
                minLines = 1,
                modifier = Modifier
                    .width(textWidth)
                    .wrapContentHeight(Alignment.CenterVertically)
                    .constrainAs(text1Ref) {
                        start.linkTo(checkIcon1Ref.end)
                        top.linkTo(mailPlusRef.bottom)
                    }
            )

            Image(
                painter = painterResource(R.drawable.check),
                contentDescription = "",
                colorFilter = if (isDarkTheme) ColorFilter.tint(Color.White) else null,
                modifier = Modifier
                    .width(mailPlusWidth)
                    .height(mailPlusHeight)
                    .constrainAs(checkIcon2Ref) {
                        end.linkTo(text2Ref.start)
                        // Rows stack by icon: each icon's top follows the previous icon's bottom,
                        // so the 50 dp icon height sets the row pitch, whatever the text height.
                        top.linkTo(checkIcon1Ref.bottom)
                    }
            )

            Text(
                text = stringResource(R.string.free_mailbox),
                fontSize = 20.sp,
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = FontFamily.SansSerif,
                maxLines = 2,
                minLines = 1,
                modifier = Modifier
                    .width(textWidth)
                    .wrapContentHeight(Alignment.CenterVertically)
                    .constrainAs(text2Ref) {
                        start.linkTo(checkIcon2Ref.end)
                        // From the second row on, each text's top lines up with its own icon's
                        // top.
                        top.linkTo(checkIcon2Ref.top)
                    }
            )

            Image(
                painter = painterResource(R.drawable.check),
                contentDescription = "",
                colorFilter = if (isDarkTheme) ColorFilter.tint(Color.White) else null,
                modifier = Modifier
                    .width(mailPlusWidth)
                    .height(mailPlusHeight)
                    .constrainAs(checkIcon3Ref) {
                        end.linkTo(text3Ref.start)
                        top.linkTo(checkIcon2Ref.bottom)
                    }
            )

            Text(
                text = stringResource(R.string.unlimited_sending),
                fontSize = 20.sp,
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = FontFamily.SansSerif,
                maxLines = 2,
                minLines = 1,
                modifier = Modifier
                    .width(textWidth)
                    .wrapContentHeight(Alignment.CenterVertically)
                    .constrainAs(text3Ref) {
                        start.linkTo(checkIcon3Ref.end)
                        top.linkTo(checkIcon3Ref.top)
                    }
            )

            Image(
                painter = painterResource(R.drawable.check),
                contentDescription = "",
                colorFilter = if (isDarkTheme) ColorFilter.tint(Color.White) else null,
                modifier = Modifier
                    .width(mailPlusWidth)
                    .height(mailPlusHeight)
                    .constrainAs(checkIcon4Ref) {
                        end.linkTo(text4Ref.start)
                        top.linkTo(checkIcon3Ref.bottom)
                    }
            )

            // The fourth feature depends on euDomain: the IMAP-access text when it is true, the
            // promotional-letters text otherwise.
            Text(
                text = stringResource(
                    if (euDomain) {
                        R.string.subscription_imap_access
                    } else {
                        R.string.promotional_letters
                    }
                ),
                fontSize = 20.sp,
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = FontFamily.SansSerif,
                maxLines = 2,
                minLines = 1,
                modifier = Modifier
                    .width(textWidth)
                    .wrapContentHeight(Alignment.CenterVertically)
                    .constrainAs(text4Ref) {
                        // Unlike the earlier rows, this text is linked to both the top and the
                        // bottom of its icon, which centres it vertically on the icon, and it sits
                        // 4 dp past the icon's end.
                        top.linkTo(checkIcon4Ref.top)
                        bottom.linkTo(checkIcon4Ref.bottom)
                        start.linkTo(checkIcon4Ref.end, margin = 4.dp)
                    }
            )

            // One button per product in productList; an empty list draws no button. Clicking hands
            // that product's ProductDetails to onProductClick, and ProductButtonContent supplies
            // the button's inner content.
            productDetailsListResponse.productList.forEach { productDetails ->
                Button(
                    onClick = { onProductClick(productDetails) },
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color(0xFFCC0717)
                    ),
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier
                        .width(300.dp)
                        .height(45.dp)
                        .testTag("subscription_primary_button")
                        .constrainAs(buttonRef) {
                            // The button sits 20 dp below the last icon and is linked to both
                            // parent edges, so the 300 dp button is centred horizontally.
                            top.linkTo(checkIcon4Ref.bottom, margin = 20.dp)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        },
                    content = ProductButtonContent(productDetails)
                )
            }
        }
    }
}

/**
 * The card's content inside the dialog's ConstraintLayout, which itself resets the scope and
 * tracks its helpers.
 */
@Composable
fun SubscriptionDialogCardLayout(
    isDarkTheme: Boolean,
    euDomain: Boolean,
    productDetailsListResponse: PurchaseViewModel.PurchaseListResponse,
    onProductClick: (ProductDetails) -> Unit,
    scope: ConstraintLayoutScope
) {
    // No helper-change callback is needed here, so an empty lambda is passed for onHelpersChanged.
    SubscriptionConstraintContent(scope, {}, isDarkTheme, euDomain, productDetailsListResponse, onProductClick).Content()
}
