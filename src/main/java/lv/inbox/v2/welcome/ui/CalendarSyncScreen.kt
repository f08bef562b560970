/*
 * Renders a welcome step that asks the user to sync their calendar, with an animation, a title and
 * a description above two full-width buttons. Permission state comes from PermissionViewModel as
 * Compose state, so each change the view model emits recomposes the screen and rebuilds the button
 * handlers with the new value. Without the permission, the allow button asks for calendar read and
 * write access and stays on this screen; with it, the button navigates to the contact sync route
 * and then runs the sync callback. The skip button only navigates.
 */
package lv.inbox.v2.welcome.ui

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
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
import androidx.navigation.NavHostController

import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.welcome.data.LottieIntro

@Preview(showBackground = true)
@Composable
fun CalendarSyncScreenLayoutPreview() {
}

/**
 * Callers supply the navigation controller used by both buttons, the view model that holds and
 * requests calendar permission, and a callback that runs only on the allow path once permission is
 * held.
 */
@Composable
fun CalendarSyncScreenLayout(
    navHostController: NavHostController,
    permissionViewModel: PermissionViewModel,
    onSyncCalendar: () -> Unit
) {
    // The by delegate reads the collected value during composition, so each allow click handler
    // sees the permission state from the most recent recomposition.
    val calendarPermissionGranted by permissionViewModel.calendarPermissionGranted.collectAsState()
    // Bottom padding equals the navigation bar inset so the buttons sit above the system bar; the
    // surface color comes from the current theme resources.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            ),
        color = Color(LocalAppCustomResources.current.mainSurface),
    ) {
        // The middle column takes weight 1f, so it fills all height the button column leaves free,
        // pinning the buttons to the bottom and centering the content in the rest.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Middle Section (Lottie + Descriptions)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Scale changes only drawing, not layout: the slot stays 100dp while the animation
                // draws at 100 × 4 = 400dp, spilling 150dp past each edge of the slot.
                LottieIntro(
                    modifier = Modifier
                        .size(100.dp)
                        .scale(4f, 4f),
                    image = R.raw.calendar
                )
                // With the row's 20dp top padding this puts 24 + 20 = 44dp of layout space between
                // the animation slot and the title.
                Spacer(modifier = Modifier.height(24.dp))
                // Calendar sync
                Row(
                    modifier = Modifier.wrapContentSize()
                        .padding(
                            start = 10.dp,
                            end = 16.dp,
                            top = 20.dp
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Title uses 30sp semibold text, centered within the row that wraps it.
                    Text(
                        text = stringResource(R.string.calendar_sync),
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 30.sp,
                            fontWeight = FontWeight(600),
                            fontFamily = FontFamily.Default,
                            textAlign = TextAlign.Center,
                            lineHeight = 36.sp
                        )
                    )
                }
                // Together with the description's 20dp top padding this gives 8 + 20 = 28dp below
                // the title row.
                Spacer(modifier = Modifier.height(8.dp))
                val syncTitleText = stringResource(R.string.sync_calendar)
                Text(
                    text = syncTitleText,
                    modifier = Modifier.padding(start = 10.dp, end = 16.dp, top = 20.dp),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 26.sp
                    )
                )
            }

            // Bottom Section (Buttons)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The red container with a zero-width border of the same color makes this outlined
                // button look filled.
                OutlinedButton(
                    shape = RoundedCornerShape(8.dp),
                    onClick = {
                        if (!calendarPermissionGranted) {
                            // Both calendar permissions are requested together, and this branch
                            // does not navigate, so after a grant the user must tap again to
                            // continue.
                            permissionViewModel.requestPermission(listOf(READ_CALENDAR, WRITE_CALENDAR))
                        } else {
                            // Navigation is issued before the callback runs, so any sync work the
                            // callback starts begins after the move to the contact sync screen has
                            // been requested.
                            navHostController.navigate(Screen.ContactSyncScreen.route)
                            onSyncCalendar.invoke()
                        }
                              },
                    modifier = Modifier.fillMaxWidth().testTag("welcome_calendar_sync_allow"),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color(0xFFCC0717)
                        ),
                    border = BorderStroke(0.dp, Color(0xFFCC0717))
                ) {
                    // Label color comes from the theme, drawn over the fixed red container.
                    Text(
                        text = stringResource(id = R.string.allow_button),
                        color = Color(LocalAppCustomResources.current.lightModeMainDefault),
                        fontWeight = FontWeight(600)
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Skipping navigates by a literal route string and neither requests permission nor
                // invokes onSyncCalendar.
                OutlinedButton(
                    shape = RoundedCornerShape(8.dp),
                    onClick = {
                        navHostController.navigate("ContactSyncScreen")
                              },
                    modifier = Modifier.fillMaxWidth().testTag("welcome_calendar_sync_skip"),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color.Transparent
                        ),
                    border = BorderStroke(1.dp, Color(LocalAppCustomResources.current.lightModeMainDefault))
                ) {
                    // Same theme color as the border, so the transparent skip button reads as an
                    // outline with matching text.
                    Text(
                        text = stringResource(id = R.string.skip_button),
                        color = Color(LocalAppCustomResources.current.lightModeMainDefault),
                        fontWeight = FontWeight(600)
                    )
                }
            }
        }
    }
}
