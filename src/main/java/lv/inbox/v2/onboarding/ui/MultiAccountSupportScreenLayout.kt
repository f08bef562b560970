/*
 * Draws one onboarding page about using several accounts in one app. The page is a fixed-height,
 * horizontally centred column with a headline, a lighter subheadline and an image inside a
 * fixed-size box. Text colour and the image source come from LocalAppCustomResources, and a
 * screen_view analytics event is sent when the page is composed. The preview shows the layout
 * inside JetPackComposeTheme with the light theme mode.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import coil.compose.AsyncImage
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Preview(showBackground = true)
@Composable
fun MultiAccountSupportScreenLayoutPreview() {

    // themeMode is passed as a plain string, so this preview only ever shows the "light" variant.
    JetPackComposeTheme(themeMode = "light") {
        MultiAccountSupportScreenLayout()
    }
}

@Composable
fun MultiAccountSupportScreenLayout() {

    // At font scale 1.0, the fixed 570.dp height leaves about 34.dp for the subheadline: 570 minus
    // the 100.dp spacer, the 36.sp headline line height and the 400.dp image box. Larger system
    // text scales push the image past that budget. The testTag lets UI tests locate this page.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(570.dp)
            .testTag("onboarding_multi_account_support")
            .padding(horizontal = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Log the screen view once when the screen enters composition
        LaunchedEffect(Unit) {
            // The Unit key keeps the event from firing again on recomposition. If the page leaves
            // composition and comes back, a new event is logged. Both parameters are literals, so
            // renaming the function does not change what is reported.
            Firebase.analytics.logEvent(
                "screen_view",
                bundleOf(
                    "screen_name" to "MultiAccountSupportScreenLayout",
                    "screen_class" to "MultiAccountSupportScreenLayout",
                )
            )
        }

        // Vertical spacer
        Spacer(modifier = Modifier.height(100.dp))

        Box(contentAlignment = Alignment.TopCenter) {
            // Vertical container
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Multi account supportLayout
                Text(
                    text = stringResource(id = R.string.multi_account_support),
                    style = TextStyle(
                        fontSize = 26.sp,
                        lineHeight = 36.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(600),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        textAlign = TextAlign.Center,
                    )
                )
                // In one AppLayout
                Text(
                    text = stringResource(id = R.string.in_one_app),
                    style = TextStyle(
                        fontSize = 18.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(300),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        textAlign = TextAlign.Center,
                    )
                )
                // The fixed 328 by 400 dp box reserves the image area before the asynchronous load
                // completes. This keeps the text above from shifting when the picture arrives.
                Box(
                    modifier = Modifier
                        .width(328.dp)
                        .height(400.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The image source is whatever the current custom resources supply. The
                    // contentDescription literal is what accessibility services announce.
                    AsyncImage(
                        model = LocalAppCustomResources.current.onboardingLogoMultiAccountSupportLogo,
                        contentDescription = "Onboarding multi account support logo",
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
    }
}
