/*
 * Draws a static onboarding panel with a logo at the top, then a 241dp band holding three bold
 * headline words on the left and an envelope illustration on the right, and records a screen_view
 * analytics event when the panel appears. The layout takes no parameters and holds no state: its
 * text comes from string resources, while its text color and envelope drawable come from
 * LocalAppCustomResources. The preview function wraps the same layout in JetPackComposeTheme so
 * that it can be rendered in the IDE.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources

/**
 * Passes "light" to the theme wrapper, because the layout reads LocalAppCustomResources and is
 * previewed inside the theme rather than on its own.
 */
@Preview(showBackground = true)
@Composable
fun SecurePowerFullStableScreenLayoutPreview() {
    JetPackComposeTheme(
        "light"
    ) {
        SecurePowerFullStableScreenLayout()
    }
}

@Composable
fun SecurePowerFullStableScreenLayout() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("onboarding_secure_powerful_stable"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Log the screen view once when the screen enters composition
        LaunchedEffect(Unit) {
            // Both screen_name and screen_class carry the composable's name. Because the effect is
            // keyed on Unit, recomposition does not log again, but leaving and re-entering
            // composition does.
            Firebase.analytics.logEvent(
                "screen_view",
                bundleOf(
                    "screen_name" to "SecurePowerFullStableScreenLayout",
                    "screen_class" to "SecurePowerFullStableScreenLayout"
                )
            )
        }
        Spacer(
            Modifier
                .height(10.dp)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The image fills the 36dp row height, and ContentScale.Fit scales the drawable to fit
            // inside that height while keeping its aspect ratio. Its width follows from that
            // ratio, and the row centers it horizontally.
            Image(
                painter = painterResource(id = R.drawable.inbox_color_logo),
                contentDescription = "Inbox logo name",
                modifier = Modifier
                    .fillMaxHeight(),
                contentScale = ContentScale.Fit,
            )
        }
        Spacer(
            Modifier
                .height(40.dp)
        )
        // The 17dp start padding shifts the whole band, so it moves the headline text but not the
        // envelope's right edge, which stays at the row's end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(241.dp)
                .padding(
                    start = 17.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Box stacks its children in order, so the text Column is drawn first and the
            // envelope Box is drawn over it. Both fill the full width, so long text and a wide
            // image can overlap, with the image on top.
            Box(
                modifier = Modifier
                    .height(241.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.CenterStart
            ) {
                // The Column's height wraps its three 28sp lines, which is about 84sp, and the
                // parent's CenterStart alignment centers it vertically within the 241dp band.
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // All three Text calls repeat the same TextStyle inline, so a style change
                    // must be made in each of the three places. The color always comes from
                    // lightModeLabelPrimary, whichever theme is active.
                    Text(
                        text = stringResource(R.string.secure), style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 24.sp,
                            fontWeight = FontWeight(700),
                            fontFamily = FontFamily.Default,
                            letterSpacing = (0.02).sp,
                            lineHeight = 28.sp
                        )
                    )
                    Text(
                        text = stringResource(R.string.powerful), style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 24.sp,
                            fontWeight = FontWeight(700),
                            fontFamily = FontFamily.Default,
                            letterSpacing = (0.02).sp,
                            lineHeight = 28.sp
                        )
                    )
                    Text(
                        text = stringResource(R.string.stable), style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 24.sp,
                            fontWeight = FontWeight(700),
                            fontFamily = FontFamily.Default,
                            letterSpacing = (0.02).sp,
                            lineHeight = 28.sp
                        )
                    )
                }
                // This Box spans the full 241dp band, and CenterEnd pushes the envelope to the
                // right edge. The Image itself fills that height, and its own CenterEnd alignment
                // keeps the drawable flush right inside its bounds.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(241.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // The drawable comes from LocalAppCustomResources, so it follows whatever
                    // custom resources the theme provides.
                    Image(
                        painter = painterResource(id = LocalAppCustomResources.current.envelopeLogo),
                        contentDescription = "Inbox envelope logo",
                        modifier = Modifier
                            .fillMaxHeight(),
                        alignment = Alignment.CenterEnd
                    )
                }
            }
        }
    }
}
