/*
 * Draws the first welcome screen as one composable that stacks the app's artwork and a tagline at
 * the top and pins a single "get started" button to the bottom. The screen reads the window's
 * height class once and uses it to choose smaller spacer and artwork heights on short windows. The
 * only action is the button, which sends the NavHostController to the calendar sync route. A
 * preview function sets up the light theme for the design tool.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.theme.WindowType
import lv.inbox.mailapp.theme.rememberWindowSize
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

@Composable
fun WelcomeFirstScreenLayout(navController: NavHostController, welcomeScreenViewModel: WelcomeScreenViewModel) {
    // Treat any window with COMPACT height as "short"
    val isShortHeight = rememberWindowSize().heightInfo is WindowType.Compact
    // The material3 Surface passes its full-screen size down as minimum constraints, which gives
    // the inner Column the full height that the weighted spacer below relies on.
    Surface(modifier = Modifier.fillMaxSize(), color = Color(LocalAppCustomResources.current.mainSurface)) {
        Column (horizontalAlignment = Alignment.CenterHorizontally){
            Spacer(modifier = Modifier.height(if (isShortHeight) 16.dp else 100.dp))
            // The 360dp row is wider than the envelope, so Arrangement.End puts the image against
            // the row's right edge before the offset is applied.
            Row(
                modifier = Modifier.Companion
                    .width(360.dp)
                    .height(if (isShortHeight) 160.dp else 300.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Companion.CenterVertically,
            ) {
                // FillHeight scales the artwork to the row's 160dp or 300dp height and lets its
                // width follow. The 90dp x offset moves only the drawing, not the layout, so part
                // of the envelope draws past the row's right edge.
                Image(
                    painter = painterResource(LocalAppCustomResources.current.logoEnvelope),
                    contentDescription = "Welcome logo",
                    modifier = Modifier.Companion
                        .fillMaxHeight()
                        .offset(x = 90.dp, y = 0.dp),
                    contentScale = ContentScale.Companion.FillHeight
                )
            }
            Spacer(modifier = Modifier.height(if (isShortHeight) 16.dp else 46.dp))
            Row(
                modifier = Modifier.Companion
                    .width(213.dp)
                    .height(35.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Companion.CenterVertically,
            ) {
                // Inside keeps the wordmark at its own size unless it is larger than the 213x35dp
                // row, in which case it is scaled down to fit.
                Image(
                    painter = painterResource(R.drawable.inbox_color_logo),
                    contentDescription = "Welcome logo name",
                    contentScale = ContentScale.Companion.Inside
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
            Row(
                modifier = Modifier.Companion.wrapContentSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Companion.Top,
            ) {
                Text(
                    text = stringResource(R.string.enjoy_app),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Companion.Default,
                        letterSpacing = 0.02.sp,
                        textAlign = TextAlign.Companion.Center,
                        lineHeight = 22.sp,
                    ),
                )
            }
            // The weighted spacer takes all height left over after the other children, which
            // pushes the button block to the bottom of the screen. On a window too short to leave
            // any space, it shrinks to zero.
            Spacer(
                modifier = Modifier.Companion
                    .weight(1f)
            )
            Column (
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Companion.Start
            ) {
                Row(
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp,Alignment.Companion.CenterHorizontally),
                    verticalAlignment = Alignment.Companion.CenterVertically // <-- this centers children vertically in the Row
                ) {
                    // navigate() without popUpTo leaves this screen on the back stack, so pressing
                    // back from calendar sync returns here. The test tag gives UI tests a stable
                    // handle on the button.
                    OutlinedButton(
                        onClick = { navController.navigate(Screen.CalendarSyncScreen.route) },
                        modifier = Modifier.Companion
                            .fillMaxWidth()
                            .testTag("welcome_get_started"),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = Color(0xFFCC0717)
                        ),
                        border = BorderStroke(
                            width = 0.dp,
                            color = Color(0xFFCC0717)
                        ),

                        ) {
                        Text(
                            text = stringResource(R.string.get_started),
                            textAlign = TextAlign.Companion.Center,
                            style = TextStyle(
                                fontSize = 14.sp,
                                fontWeight = FontWeight(700),
                                fontFamily = FontFamily.Companion.Default,
                                letterSpacing = 0.5.sp
                            ),
                        )
                    }
                }
                 // Keeps the button 64dp above the bottom edge normally, and 8dp on short windows
                 // to save height.
                 Spacer(modifier = Modifier.height(if (isShortHeight) 8.dp else 64.dp))
           }
        }
    }
}

/**
 * Unlike the real screen, the preview takes no NavHostController or view model. It only invokes
 * the theme with themeMode "light".
 */
@Preview(showBackground = true)
@Composable
fun WelcomeFirstScreenLayoutPreview() {
    JetPackComposeTheme(
        themeMode = "light"
    ) {
    }
}
