/*
 * Builds the contact-sync onboarding step as a full-screen Compose layout: an animation, a title,
 * a description and a privacy row centered in the upper area, with Allow and Skip buttons pinned
 * below. The Allow button reads the contact-permission state collected from PermissionViewModel.
 * If that permission is missing, the button only asks the view model for it. Once it is granted,
 * the button navigates to the import screen and notifies the caller. Skip only invokes the
 * caller's cancel callback and leaves navigation to it.
 */
package lv.inbox.v2.welcome.ui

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
import lv.inbox.v2.welcome.data.LottieIntro

@Preview(showBackground = true)
@Composable
fun ContactSyncScreenLayoutPreview() {
}

/**
 * The caller supplies onContactSync and onContactSyncCancel. On Allow, this composable navigates
 * and then calls onContactSync. On Skip, it calls onContactSyncCancel and does not navigate.
 */
@Composable
fun ContactSyncScreenLayout(
    navHostController: NavHostController,
    permissionViewModel: PermissionViewModel,
    onContactSync: () -> Unit,
    onContactSyncCancel: () -> Unit,
) {
    // The flow is collected as Compose state, so each emission recomposes the screen and
    // re-creates the Allow click lambda with the current value.
    val contactGranted by permissionViewModel.contactPermissionGranted.collectAsState()
    // The bottom inset equals the navigation bar height, so the buttons at the end of the column
    // are not drawn under the system navigation bar.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                bottom = WindowInsets.navigationBars
                    .asPaddingValues()
                    .calculateBottomPadding(),
            ),
        color = Color(LocalAppCustomResources.current.mainSurface),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) gives this column all the height the button column does not use, which
            // keeps the buttons at the bottom and centers the intro content in the remaining
            // space.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // scale changes only drawing, not layout, so the animation occupies a 100dp box
                // but is drawn at about 200dp and can overlap the spacer and text around it.
                LottieIntro(
                    Modifier
                        .size(100.dp)
                        .scale(2f), R.raw.contact_lottie
                )

                Spacer(Modifier.height(24.dp))

                // Only the title Row uses this modifier; the description Text repeats the same
                // padding values inline.
                val descriptionModifier = Modifier.Companion
                    .wrapContentSize()
                    .padding(
                        start = 10.dp,
                        top = 20.dp,
                        end = 16.dp
                    )

                Row(
                    modifier = descriptionModifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // TextAlign.Center centers lines within the text's own width, and the wrapping
                    // Row is sized to its content.
                    Text(
                        text = stringResource(R.string.contact_sync),
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 30.sp,
                            fontWeight = FontWeight(600),
                            fontFamily = FontFamily.Default,
                            textAlign = TextAlign.Center,
                            lineHeight = 36.sp
                        ),
                    )
                }

                Spacer(Modifier.height(8.dp))

                Text(
                    text = stringResource(R.string.sync_contact_with_private_policy),
                    modifier = Modifier
                        .padding(
                            start = 10.dp,
                            top = 20.dp,
                            end = 16.dp
                        ),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 26.sp
                    ),
                )
                Spacer(Modifier.height(20.dp))
                PrivatePolicyClickableRow()
            }

            // This column is measured before the weighted column above it, so its full height
            // (both buttons, the spacer and 16dp padding on each side) is always reserved at the
            // bottom.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OutlinedButton(
                    onClick = {
                        // Ask for contact permissions first; once granted, continue to the import screen
                        if (!contactGranted) {
                            // In this branch the click only requests READ_CONTACTS and
                            // WRITE_CONTACTS. Navigation happens on a later click after the
                            // permission state has become true.
                            permissionViewModel.requestPermission(
                                listOf(
                                    android.Manifest.permission.READ_CONTACTS,
                                    android.Manifest.permission.WRITE_CONTACTS
                                )
                            )
                        } else {
                            // The navigation call runs before onContactSync, so the import screen
                            // is already on the back stack when the callback runs.
                            navHostController.navigate("ContactImportScreen")
                            onContactSync()
                        }
                    }, modifier = Modifier
                        .fillMaxWidth()
                        .testTag("welcome_contact_sync_allow"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = Color(0xFFCC0717)),
                    border = BorderStroke(0.dp, Color(0xFFCC0717)),
                ) {
                    Text(
                        text = stringResource(R.string.allow),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(vertical = 16.dp)
                    )
                }

                Spacer(Modifier.height(16.dp))

                // Skip does not touch permission state or navigation itself. Everything that
                // follows depends on onContactSyncCancel.
                OutlinedButton(
                    onClick = {
                        onContactSyncCancel()
                    }, modifier = Modifier
                        .fillMaxWidth()
                        .testTag("welcome_contact_sync_skip"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent),
                    border = BorderStroke(
                        1.dp,
                        Color(LocalAppCustomResources.current.lightModeMainDefault)
                    ),
                ) {
                    Text(
                        text = stringResource(R.string.skip),
                        color = Color(LocalAppCustomResources.current.lightModeMainDefault),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(vertical = 16.dp)
                    )
                }
            }
        }
    }
}
