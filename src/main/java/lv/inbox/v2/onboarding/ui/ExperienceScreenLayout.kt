/*
 * Renders one onboarding page: two centred text lines above an image, coloured and filled from the
 * theme's custom resources, and it logs a screen view to Firebase Analytics when the page enters
 * composition. The preview wraps the layout in JetPackComposeTheme, because the layout reads
 * LocalAppCustomResources for its colour and its image. The layout takes no parameters and keeps
 * no state of its own.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.foundation.layout.Arrangement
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
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Preview(showBackground = true)
@Composable
fun ExperienceScreenLayoutPreview() {
    JetPackComposeTheme("light") {
        ExperienceScreenLayout()
    }
}

@Composable
fun ExperienceScreenLayout() {

    // The height is fixed at 570dp: the top spacer takes 100dp and the image box takes 400dp,
    // which leaves 70dp for the two text lines. The test tag comes before the padding in the
    // chain, so the tagged bounds include the 8dp side padding.
    Column(
        modifier = Modifier
            .height(570.dp)
            .fillMaxWidth()
            .testTag("onboarding_experience")
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally

    ) {
        // The Unit key never changes, so the event is logged once each time this page enters
        // composition, not on every recomposition. Leaving the page and coming back logs it again.
        LaunchedEffect(Unit) {
            // The screen name and the screen class are both this fixed string, so analytics groups
            // the page under it.
            Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to "ExperienceScreenLayout",
                FirebaseAnalytics.Param.SCREEN_CLASS to "ExperienceScreenLayout"
            ))
        }

        // Pushes the text and image 100dp down from the top of the page.
        Spacer(Modifier.height(100.dp))
        Box(Modifier, contentAlignment = Alignment.TopCenter) {

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
            ) {

                // Title text at weight 600 with a 36sp line height. The subtitle below has no
                // explicit line height, so its line height comes from the text style defaults.
                Text(
                    text = stringResource(id = R.string.years_of_experience),
                    style = TextStyle(
                        fontSize = 26.sp,
                        fontWeight = FontWeight(600),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        textAlign = TextAlign.Center,
                        fontFamily = FontFamily.Default,
                        lineHeight = 36.sp
                    )
                )

                Text(
                    text = stringResource(id = R.string.trusted_customers),
                    style = TextStyle(
                        fontSize = 18.sp,
                        fontWeight = FontWeight(300),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        textAlign = TextAlign.Center,
                        fontFamily = FontFamily.Default
                    )
                )

                // The 328x400dp box keeps its size while the image loads, so the layout does not
                // shift. The image is centred inside the box.
                Box(
                    Modifier
                        .width(328.dp)
                        .height(400.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Coil loads whatever model the theme supplies for onboardingExperienceLogo,
                    // asynchronously, into the fixed box above.
                    AsyncImage(
                        model = LocalAppCustomResources.current.onboardingExperienceLogo,
                        contentDescription = "Onboarding experience logo",
                        modifier = Modifier
                            .align(Alignment.Center)
                    )
                }
            }
        }
    }
}
