/*
 * Renders one onboarding page as a Compose layout: a centered title and subtitle from string
 * resources above a fixed-size image slot, with the image model and text color read from
 * LocalAppCustomResources. When the layout enters composition, it logs one screen-view event to
 * Firebase Analytics. The preview function only wraps the layout in the app theme so it can be
 * viewed in the IDE.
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
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Preview(showBackground = true)
@Composable
fun LatestNewsScreenLayoutPreview() {
    // Passes the "light" mode string to the app theme, and showBackground draws a background
    // behind the preview content.
    JetPackComposeTheme("light") {
        LatestNewsScreenLayout()
    }
}

/**
 * Takes no parameters, so every visible value comes from string resources, fixed sizes, or the
 * current LocalAppCustomResources.
 */
@Composable
fun LatestNewsScreenLayout() {
    // The column fills the width inside 8dp of horizontal padding and centers its children. UI
    // tests can find it by the "onboarding_latest_news" tag. Its vertical budget is a 100dp spacer
    // plus a 470dp box, 570dp in all. The 400dp image box takes most of that box, which leaves
    // 70dp for the title and subtitle.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("onboarding_latest_news")
            .padding(
                horizontal = 8.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Log screen view to Firebase Analytics
        LaunchedEffect(Unit) {
            // Because the effect is keyed on Unit, recompositions do not repeat this call. Leaving
            // composition and coming back logs a new event. "screen_view" is the standard Firebase
            // screen event, and both bundle keys carry the same literal name.
            Firebase.analytics.logEvent(
                "screen_view",
                bundleOf(
                    "screen_name" to "LatestNewsScreenLayout",
                    "screen_class" to "LatestNewsScreenLayout",
                )
            )
        }

        // Container 1: Spacer (100dp at top)
        Spacer(modifier = Modifier.height(100.dp))

        // Container 2: Main content (470dp height)
        Box(
            modifier = Modifier
                .height(470.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            // Container 3: Text block (title + subtitle) and image block
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Title
                Text(
                    text = stringResource(id = R.string.latest_news),
                    style = TextStyle(
                        fontSize = 26.sp,
                        lineHeight = 36.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(600),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        textAlign = TextAlign.Center,
                    )
                )

                // Subtitle
                Text(
                    text = stringResource(id = R.string.global_stories_language),
                    style = TextStyle(
                        fontSize = 18.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(300),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        textAlign = TextAlign.Center,
                    )
                )

                // Container 4: Image block (328x400)
                Box(
                    modifier = Modifier.width(328.dp).height(400.dp),
                    contentAlignment = Alignment.Center
                ) {

                    // Container 5: Logo image (centered)
                    AsyncImage(
                        modifier = Modifier.align(Alignment.Center),
                        model = LocalAppCustomResources.current.onboardingLatestNewsLogo,
                        contentDescription = "Onboarding data loss logo"
                    )
                }
            }
        }
    }
}
