/*
 * Draws one onboarding page: a fixed-height column with a heading, a subtitle and an image that is
 * loaded asynchronously. The first time the page enters composition, it logs a screen_view
 * analytics event. The text colour and the image model are read from LocalAppCustomResources, so
 * the layout must be composed inside a theme that provides them, as the preview does.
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
import androidx.compose.foundation.layout.wrapContentHeight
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

/**
 * Wraps the layout in the light theme so that the custom resources it reads are available in the
 * IDE preview.
 */
@Preview(showBackground = true)
@Composable
fun DataLossPreventionScreenLayoutPreview() {
    JetPackComposeTheme("light") {
        DataLossPreventionScreenLayout()
    }
}

@Composable
fun DataLossPreventionScreenLayout() {
    // The height is fixed at 570 dp. The 100 dp spacer and the 400 dp image box already use 500
    // dp, which leaves 70 dp for the two text lines.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(570.dp)
            .testTag("onboarding_data_loss_prevention")
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Report the screen view once when the screen enters composition
        LaunchedEffect(Unit) {
            // Because the key is Unit, recomposition does not restart this effect. It runs again
            // only if the layout leaves composition and later re-enters it.
            Firebase.analytics.logEvent(
                "screen_view",
                bundleOf(
                    "screen_name" to "DataLossPreventionScreenLayout",
                    "screen_class" to "DataLossPreventionScreenLayout"
                )
            )
        }
        // Pushes the heading 100 dp below the top of the column.
        Spacer(modifier = Modifier.height(100.dp))
        Box(
            modifier = Modifier.wrapContentHeight(),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The colour comes from the field named lightModeLabelPrimary in every case,
                // whatever theme mode is active.
                Text(
                    text = stringResource(R.string.data_loss_prevention),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 26.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = FontFamily.Default,
                        textAlign = TextAlign.Center,
                        lineHeight = 36.sp
                    )
                )
                // The subtitle uses the same colour as the heading, with a smaller size and a
                // lighter weight.
                Text(
                    text = stringResource(R.string.contacts_calendar_across),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(300),
                        fontFamily = FontFamily.Default,
                        textAlign = TextAlign.Center
                    )
                )
                // A fixed 328 × 400 dp box holds the image, so the area it takes up stays the same
                // while the model is loading.
                Box(
                    modifier = Modifier
                        .width(328.dp)
                        .height(400.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Coil loads whatever model the theme supplies. The contentDescription is a
                    // fixed English string, not a string resource.
                    AsyncImage(
                        model = LocalAppCustomResources.current.onboardingDataLossLogo,
                        contentDescription = "Onboarding data loss logo",
                        modifier = Modifier
                            .align(Alignment.Center)
                    )
                }
            }
        }
    }
}
