/*
 * Shows a modal warning that the account's storage is nearly full. The dialog contains a usage
 * bar, a percent-of-total line, a dismiss button and, for accounts that are neither EU-domain nor
 * mail-plus, an upgrade button. OverQuotaDialogLayout builds a card inside an outer Box, and
 * OverQuotaHeaderImage draws a warning animation over the card's top edge. The dialog keeps no
 * visibility state of its own. Every dismissal path goes to onDismiss, and the caller must stop
 * composing the dialog to close it.
 */
package lv.inbox.v2.overquota

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import lv.inbox.mailapp.R
import lv.inbox.v2.account.formatSize

/**
 * Composable dialog used to notify the user that quota/storage in the account is at its limit.
 *
 * @param euDomain True if the account is in the EU domain.
 * @param mailPlus True if the account has the mailplus feature/subscription.
 * @param percent Amount of quota consumed as a percentage (0-100).
 * @param quotaTotal Total size of the quota.
 * @param onDismiss Callback triggered when the dialog should be dismissed.
 * @param onUpgrade Callback triggered when the user chooses to upgrade the account.
 */
@Composable
fun OverQuotaDialogLayout(
    euDomain: Boolean,
    mailPlus: Boolean,
    percent: Int,
    quotaTotal: Long?,
    onDismiss: () -> Unit,
    onUpgrade: () -> Unit,
) {
    // Sets the bar colour threshold. At 95 or more the bar turns a fixed darker red, and at 94 or
    // less it uses the app's brand red resource.
    val exceedQuotasLimit = percent >= 95

    // Back press and a tap outside both call onDismiss, as the Dismiss button does. The dialog
    // only closes once the caller removes it from composition.
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        )
    ) {
        // testTagsAsResourceId exposes the testTag values on the buttons below ("overquota_close",
        // "overquota_upgrade") as resource IDs to UI automation tools. The header image is aligned
        // separately inside this same Box.
        Box(
            modifier = Modifier
                .semantics { testTagsAsResourceId = true }
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // visible is fixed at true, so only the 10 ms fade-in plays when the dialog first
            // appears.
            AnimatedVisibility(
                visible = true,
                enter = fadeIn(animationSpec = tween(10)),
                exit = fadeOut(animationSpec = tween(10))
            ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Pushes the card down so the 100 dp header image, which starts at the Box
                    // top, overlaps the card. The image covers 0 to 100 dp and the card starts at
                    // 50 dp, so the card hides the lower half of the image.
                    Spacer(modifier = Modifier.height(50.dp))
                    // wrapContentWidth with the onPrimary background and 10 dp rounded corners
                    // forms the visible card. The transparent area above it leaves room for the
                    // overlapping image.
                    Box(
                        modifier = Modifier
                            .wrapContentWidth()
                            .background(
                                MaterialTheme.colorScheme.onPrimary,
                                RoundedCornerShape(10.dp)
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {

                        Column(
                            modifier = Modifier
                                .padding(12.dp)
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The 50 dp top padding keeps the title below the image. The title
                            // starts at 50 + 12 + 50 = 112 dp from the Box top, past the image's
                            // bottom at 100 dp.
                            Text(
                                text = stringResource(id = R.string.storage_almost_full),
                                modifier = Modifier
                                    .padding(top = 50.dp, bottom = 20.dp)
                                    .fillMaxWidth(),
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                style = MaterialTheme.typography.headlineSmall,
                                textAlign = TextAlign.Center,
                            )
                            // Progress is percent over 100, so 87 gives 0.87. A zero gapSize and
                            // an empty stop indicator make the filled part and the grey track meet
                            // with no gap and no end dot.
                            LinearProgressIndicator(
                                progress = { percent.toFloat() / 100f },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(6.dp),
                                color = if (exceedQuotasLimit) Color(0xffcc0717)
                                else colorResource(R.color.inbox_company_red),
                                trackColor = Color(0xffc7c7c8),
                                gapSize = 0.dp,
                                drawStopIndicator = {},
                            )
                            // The label is built from the percent, the localized "of" string and
                            // the total formatted by formatSize. For example, percent 87 reads
                            // "87% <of> <formatted size>". A null quotaTotal shows "-" in place of
                            // the size.
                            Text(
                                text = "$percent% ${stringResource(id = R.string.of)} ${quotaTotal?.formatSize() ?: "-"}",
                                modifier = Modifier
                                    .padding(top = 10.dp, bottom = 30.dp)
                                    .fillMaxWidth(),
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                style = MaterialTheme.typography.labelLarge,
                                textAlign = TextAlign.Center,
                            )
                            // Which spacer appears depends on the account flags. The conditions at
                            // the two branches below are exact complements, so exactly one
                            // weighted spacer is composed.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // For EU-domain or mail-plus accounts, the spacer comes first and
                                // takes all free width. That pushes Dismiss to the right end, and
                                // no upgrade button is shown.
                                if (euDomain || mailPlus) {
                                    Spacer(
                                        modifier = Modifier
                                            .weight(1f)
                                            .background(Color.Transparent)
                                    )
                                }
                                // Calls the same onDismiss as back press and outside tap. The end
                                // padding keeps it away from the Upgrade button or the card edge.
                                Button(
                                    onClick = { onDismiss() },
                                    modifier = Modifier
                                        .wrapContentHeight()
                                        .padding(end = 16.dp)
                                        .testTag("overquota_close"),
                                    content = {
                                        Text(
                                            text = stringResource(id = R.string.dismiss),
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    },
                                    shape = RoundedCornerShape(16.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color.Gray
                                    ),
                                )
                                // Only when neither flag is set, the spacer sits between the
                                // buttons. That places Dismiss at the start and Upgrade at the end
                                // of the row.
                                if (!euDomain && !mailPlus) {
                                    Spacer(
                                        modifier = Modifier
                                            .weight(1f)
                                            .background(Color.Transparent)
                                    )
                                    // Only calls onUpgrade and does not dismiss. Whether the
                                    // dialog closes after an upgrade is up to the caller.
                                    Button(
                                        onClick = { onUpgrade() },
                                        modifier = Modifier
                                            .wrapContentHeight()
                                            .wrapContentWidth()
                                            .padding(end = 5.dp)
                                            .testTag("overquota_upgrade"),
                                        content = {
                                            Text(
                                                text = stringResource(id = R.string.upgrade),
                                                style = MaterialTheme.typography.labelSmall
                                            )
                                        },
                                        shape = RoundedCornerShape(16.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = colorResource(R.color.inbox_company_red)
                                        ),
                                        contentPadding = PaddingValues(6.dp),
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Composed after the card inside the same Box, so it draws on top of the card. It sits
            // outside AnimatedVisibility and does not fade in.
            OverQuotaHeaderImage(modifier = Modifier
                .size(100.dp)
                .align(Alignment.TopCenter))
        }
    }
}

/**
 * Draws the warning animation from a raw resource. Sizing and placement come entirely from the
 * caller's modifier.
 */
@Composable
fun OverQuotaHeaderImage(
    modifier: Modifier
) {
    // rememberLottieComposition loads asynchronously, and its value is null until loading
    // finishes, so nothing is drawn before then. With isPlaying false the animation stays on its
    // starting frame, and the iteration count does not advance it.
    LottieAnimation(
        rememberLottieComposition(
            spec = LottieCompositionSpec.RawRes(R.raw.warning)
        ).value,
        modifier = modifier,
        isPlaying = false,
        iterations = LottieConstants.IterateForever,

        )
}

@Preview(showBackground = true)
@Composable
fun PreviewSubscriptionDialog() {
}
