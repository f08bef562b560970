/*
 * Builds the contact-sync consent sheet for the welcome flow: a heading, a bulleted list of
 * reasons, a privacy-policy row and two buttons. The main layout collects the contact permission
 * flag from PermissionViewModel as Compose state, so the allow button's click handler is rebuilt
 * with the current flag on each recomposition. Until the flag is true, that button only asks for
 * the contacts permissions. Once it is true, the button opens the contact import screen and then
 * calls onContactSync. CreateCanvasAddressMenu draws each bullet row.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import androidx.navigation.NavHostController
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.navigation.Screen

/**
 * onContactSync runs only on the granted path, after navigation. onCloseWelcomeScreens runs only
 * from the skip button.
 */
@Composable
fun ContactSyncPrivacyPolicyBottomSheetLayout(
    navHostController: NavHostController,
    onContactSync: () -> Unit,
    permissionViewModel: PermissionViewModel,
    onCloseWelcomeScreens: () -> Unit
) {
    // Collected as state, so a change in the flag recomposes the sheet and swaps what the allow
    // button does. A tap that requests permission never navigates, so a second tap is needed once
    // the flag reports granted.
    val contactGranted  by permissionViewModel.contactPermissionGranted.collectAsState()
    val context = LocalContext.current
    // The resource ids are turned into strings on every recomposition, since nothing here
    // remembers the list. The bullets keep the order of these ids.
    val menuList = listOf<Int>(
        R.string.keep_contacts_ap_date,
        R.string.use_auto_complete_address,
        R.string.save_new_contacts,
        R.string.store_contact_lose_phone
    ).map { context.getString(it) }

    Column(
        modifier = Modifier
            .wrapContentHeight().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(16.dp))

        Row(
            modifier = Modifier
                .wrapContentSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(id = R.string.additional_sync_ask),
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.15.sp,
                    lineHeight = 24.sp
                )
            )
        }
        Spacer(Modifier.height(16.dp))
        LazyColumn {
            // Each item's key is its text's hashCode, so the texts must stay distinct. Two
            // identical strings would give duplicate keys, which LazyColumn does not accept.
            items(menuList, key = {
                it.hashCode()
            }) { menuItem ->
                CreateCanvasAddressMenu(
                    menuItem
                )
                // The spacer sits inside each item, so an 8dp gap follows every bullet, including
                // the last, before the 16dp spacer below.
                Spacer(Modifier.height(8.dp))
            }
        }
        Spacer(Modifier.height(16.dp))

        PrivatePolicyClickableRow()
        Spacer(Modifier.height(24.dp))

        // This 16dp inset adds to the outer column's 16dp horizontal padding, so the buttons sit
        // 32dp from each side of the sheet.
        Box(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The lambda reads contactGranted when it runs, and it is created again on
                    // each recomposition, so it always sees the latest collected value.
                    val onContactSyncClick = {
                        if (!contactGranted) {
                            // These are the Android manifest names for reading and writing
                            // contacts, and both are requested in one call.
                            permissionViewModel.requestPermission(
                                listOf(
                                    "android.permission.READ_CONTACTS",
                                    "android.permission.WRITE_CONTACTS"
                                )
                            )
                        } else {
                            // Navigation happens before the callback, so any work in onContactSync
                            // runs after the import screen has been requested.
                            navHostController.navigate(Screen.ContactImportScreen.route)
                            onContactSync.invoke()
                        }
                    }
                    // The container colour and a zero-width border in the same red give the
                    // outlined button a filled look, unlike the skip button below.
                    OutlinedButton(
                        onClick = onContactSyncClick,
                        modifier = Modifier.fillMaxWidth()
                            .testTag("welcome_contact_sync_privacy_allow"),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = Color(0xFFCC0717)
                        ),
                        border = BorderStroke(0.dp, Color(0xFFCC0717)),
                        content = {
                            Text(
                                text = stringResource(id = R.string.next_sync),
                                style = TextStyle(
                                    color = Color.White,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight(500),
                                )
                            )
                        }
                    )
                }
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(
                        8.dp,
                        Alignment.CenterHorizontally
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Skip requests no permission and does not navigate here; all of its effect
                    // comes from onCloseWelcomeScreens.
                    OutlinedButton(
                        onClick = {
                            //skip
                            onCloseWelcomeScreens.invoke()
                        },
                        modifier = Modifier.fillMaxWidth()
                            .testTag("welcome_contact_sync_privacy_skip"),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = Color.Transparent
                        ),
                        border = BorderStroke(1.dp, Color(0xFFCC0717)),
                        content = {
                            Text(
                                text = stringResource(id = R.string.skip_welcome),
                                style = TextStyle(
                                    color = Color(0xFFCC0717),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight(500),
                                )
                            )
                        }
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ContactSyncPrivacyPolicyBottomSheetLayoutPreview() {

}

/**
 * Draws one bullet row: a small dot centred in a 20dp box, then the text with a 7dp start gap,
 * filling the row's width.
 */
@Composable
fun CreateCanvasAddressMenu(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(20.dp),
            contentAlignment = Alignment.Center
        ) {
            // The colour is read here, in composable scope, because the onDraw lambda runs in a
            // DrawScope, where composition locals cannot be read.
            val canvasCenterColor = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
            // drawCircle's default radius is half the canvas's smaller side, and drawing is not
            // clipped to the 1dp canvas. On a density-3 screen, 1dp is 3px, so the radius is
            // 1.5px, and the 5px stroke centred on it spans out to 4px. The result is a solid dot
            // about 8px across. The transparent border draws nothing visible.
            Canvas(
                modifier = Modifier
                    .size(1.dp)
                    .border(1.dp, Color.Transparent),
                onDraw = {
                    drawCircle(
                        color = canvasCenterColor,
                        style = Stroke(
                            width = 5.0f
                        )
                    )
                }
            )
        }
        // The text uses the secondary label colour, while the heading above uses the primary one.
        Text(
            text = text,
            modifier = Modifier.padding(start = 7.dp),
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.02.sp,
                lineHeight = 21.sp
            )
        )
    }
}

@Preview(showBackground = true)
@Composable
fun CreateCanvasAddressMenuPreview() {
    // The row reads its colours from LocalAppCustomResources, so the preview draws it inside
    // JetPackComposeTheme with the "light" argument.
    JetPackComposeTheme("light") {
        CreateCanvasAddressMenu(text = "sss")
    }
}
