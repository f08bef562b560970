/*
 * Shows a welcome-flow step where the user picks device accounts whose contacts to import, then
 * continues. The account list and the current selection both come from state flows on
 * WelcomeScreenViewModel. Each row only reports taps through onAccountSelected and never changes
 * the selection itself, so a checkmark updates only once the caller changes selectedContactsList.
 * The screen is split into two equal halves: an animation with a title and subtitle on top, and a
 * scrolling account list with a continue button below.
 */
package lv.inbox.v2.welcome.ui

import android.accounts.Account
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.welcome.data.LottieIntro
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

/**
 * The controller may be null; then the continue button skips navigation but still calls
 * onContactImportClose.
 */
@Composable
internal fun ContactImportScreenLayout(
    controller: NavHostController?,
    welcomeScreenViewModel: WelcomeScreenViewModel,
    isMailPlus: Boolean,
    onAccountSelected: (Account) -> Unit,
    onContactImportClose: () -> Unit,
) {
    // collectAsState subscribes during composition, so a new emission from contactProviderData
    // recomposes the screen. The list read here is the value from the current composition.
    val accountList = welcomeScreenViewModel.contactProviderData.collectAsState().value.accountList
    // Selection is checked with contains, so a row shows as selected only when an equal Account is
    // in this list. For Account, equality compares name and type.
    val selectedContacts = welcomeScreenViewModel.selectedContactsList.collectAsState().value
    // The bottom padding equals the navigation bar height, which keeps the surface above the
    // system navigation bar.
    Surface(
        modifier = Modifier
            .padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = WindowInsets
                    .navigationBars
                    .asPaddingValues()
                    .calculateBottomPadding(),
            )
            .fillMaxSize(),
        color = Color(LocalAppCustomResources.current.mainSurface),
    ) {
        // The top-level column holds two children, each weighted 1f, so each takes half of the
        // available height.
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This upper half centers its content vertically, so the animation and texts stay in
            // the middle of the top half whatever the screen height.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The layout slot is 100dp, but scale(2f, 2f) draws the animation at 200dp. The
                // extra size spills past the slot without pushing the spacer or texts down.
                LottieIntro(
                    modifier = Modifier
                        .size(100.dp)
                        .scale(2f, 2f),
                    image = R.raw.contact_lottie,
                )

                // Gap between the animation and the title.
                Spacer(modifier = Modifier.height(24.dp))

                Row(
                    modifier = Modifier
                        .wrapContentSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The title is drawn in the theme's primary label color at 30sp, semibold.
                    Text(
                        text = stringResource(id = R.string.contacts),
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 30.sp,
                            fontWeight = FontWeight(600),
                            fontFamily = FontFamily.Default,
                            textAlign = TextAlign.Center,
                            lineHeight = 36.sp,

                            ),
                    )
                }

                // Smaller gap between the title and the subtitle.
                Spacer(modifier = Modifier.height(8.dp))

                // The horizontal padding keeps a wrapped subtitle 16dp away from the screen edges.
                // Each line of the text is centered.
                Row(
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(horizontal = 16.dp, vertical = 0.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = stringResource(
                            id = R.string.choose_contact_for_input,
                        ),
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.Default,
                            textAlign = TextAlign.Center,
                            lineHeight = 26.sp,
                            letterSpacing = 0.02.sp,
                        ),
                    )
                }

            } //Column

            // This lower half aligns to the top, so the list starts right under the upper half and
            // the button sits under the list.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Weighting the list inside the lower column lets the button be measured first and
                // the list take what is left. The button therefore stays visible, and the list
                // scrolls when the accounts don't fit.
                LazyColumn(
                    modifier = Modifier
                        .padding(start = 10.dp, top = 20.dp)
                        .weight(1f)
                        .fillMaxSize(),
                ) {
                    // Rows are created by index with no key, so Compose tracks them by position.
                    // If the list shrinks or reorders, row state follows the position, not the
                    // account.
                    items(accountList.size) { accountIndex ->
                        val account = accountList[accountIndex]
                        // Each tap passes the row's account to the caller; toggling or adding it
                        // is left to onAccountSelected.
                        ContactItem(
                            account = account,
                            selected = selectedContacts.contains(account),
                            onClick = {
                                onAccountSelected(account)
                            },
                        )
                    }
                }
                // The click handler navigates first, when allowed, and then always calls
                // onContactImportClose. Non-Mail Plus users get only the close callback. The
                // border has zero width and the same color as the fill, so the outlined button
                // looks solid.
                OutlinedButton(
                    onClick = {
                        if (isMailPlus) {
                            // The route string has to match a destination registered in the
                            // controller's navigation graph.
                            controller?.navigate("NotificationsScreen")
                        }
                        onContactImportClose()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 16.dp,
                            top = 16.dp,
                            end = 16.dp,
                            bottom = WindowInsets
                                .navigationBars
                                .asPaddingValues()
                                .calculateBottomPadding(),
                        )
                        .testTag("welcome_contact_import_next"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color(0xFFCC0717),
                    ),
                    border = BorderStroke(width = 0.dp, color = Color(0xFFCC0717)),
                    content = {
                        Text(
                            text = stringResource(id = R.string.continue_button),
                            style = TextStyle(
                                fontSize = 16.sp,
                                lineHeight = 20.sp,
                                fontWeight = FontWeight.W700,
                                color = Color(LocalAppCustomResources.current.darkModeLabelPrimary),
                            ),
                        )
                    },
                )
            } //Column
        }
    }
}
