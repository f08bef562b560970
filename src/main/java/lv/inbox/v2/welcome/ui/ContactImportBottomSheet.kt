/*
 * Shows a bottom-sheet screen that lists the accounts from the view model's contact provider state
 * and marks those found in its selected-contacts list. Tapping a row does not change the selection
 * here; it is passed to onAccountSelected, and the tick only moves when the view model's
 * selectedContactsList emits a new value. The close icon and the Done button both end with
 * onContactImportClose. Done first calls enableContactsPeriodicSync for the view model's
 * currentAccount, if there is one.
 */
package lv.inbox.v2.welcome.ui

import android.accounts.Account
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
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
import lv.inbox.v2.settings.ui.enableContactsPeriodicSync
import lv.inbox.v2.welcome.data.LottieIntro
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

/**
 * The caller owns all state changes: this composable only reads the two view model flows and
 * reports row taps and closing through the two callbacks.
 */
@Composable
fun ContactImportBottomSheet(
    navHostController: NavHostController?,
    welcomeScreenViewModel: WelcomeScreenViewModel,
    isMailPlus: Boolean,
    onAccountSelected: (account: Account) -> Unit,
    onContactImportClose: () -> Unit
) {
    // collectAsState() with no initial value reads the flow's current value, so the first frame
    // already has the account list and later emissions trigger recomposition.
    val accountList = welcomeScreenViewModel.contactProviderData.collectAsState().value.accountList
    // Read once per recomposition and then checked per row with contains, which relies on Account
    // equality (name and type), not on object identity.
    val selectedContactsList = welcomeScreenViewModel.selectedContactsList.collectAsState().value

    // The bottom inset of the navigation bars is added as padding so the Done button at the bottom
    // of the sheet is not drawn under the system navigation bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The Box fills the width so that align(TopEnd) on the icon button places it at the right
        // edge, 8 dp in from it; the Box's own TopStart alignment is overridden for that child.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = 8.dp, end = 8.dp
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // close button
            IconButton(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .testTag("welcome_contact_import_close"),
                onClick = {
                    onContactImportClose()
                },
            ) {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = "Close button",
                    tint = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // scale only changes drawing, not layout. The animation therefore takes 80 dp in the
        // column but is drawn at 80 × 1.8 = 144 dp, spilling 32 dp past each edge into the 16 dp
        // and 20 dp spacers around it.
        LottieIntro(
            modifier = Modifier
                .size(80.dp)
                .scale(1.8f, 1.8f),
            image = R.raw.contact_lottie
        )

        Spacer(modifier = Modifier.height(20.dp))

        Row(
            modifier = Modifier.wrapContentSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "${stringResource(R.string.contacts)}",
                style = TextStyle(
                    fontSize = 26.sp,
                    lineHeight = 32.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(600),
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    textAlign = TextAlign.Center,
                ),
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier
                .wrapContentSize()
                .padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "${stringResource(R.string.choose_contact_for_input)}",
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 22.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(400),
                    color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                    textAlign = TextAlign.Center,
                    letterSpacing = 0.02.sp
                ),
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With weight(1f, fill = false) the list is never taller than the space the column has
            // left, and it shrinks to its content when there are few accounts. The Done button
            // below therefore stays on screen with a long list and sits right under the rows with
            // a short one.
            LazyColumn(
                modifier = Modifier
                    .padding(start = 10.dp, top = 12.dp)
                    .weight(1f, false)
                    .fillMaxSize()
            ) {
                // Rows follow the order of accountList; an empty list shows no rows but still
                // shows the Done button.
                items(accountList) { account: Account ->
                    val isContactSelected = selectedContactsList.contains(account)
                    // onClick does not flip `selected` locally. A row only redraws as selected or
                    // unselected after the caller updates selectedContactsList in response to
                    // onAccountSelected.
                    ContactItem(
                        account = account,
                        selected = isContactSelected,
                        onClick = {
                            onAccountSelected(account)
                        })
                }
            }


            // Only welcomeScreenViewModel.currentAccount is passed to enableContactsPeriodicSync,
            // and selectedContactsList is not read here. When currentAccount is null the sync call
            // is skipped and the sheet only closes.
            OutlinedButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        top = 16.dp,
                        end = 16.dp,
                        bottom = 16.dp
                    )
                    .testTag("welcome_contact_import_button"),
                onClick = {
                    welcomeScreenViewModel.currentAccount?.let { account: Account ->
                        enableContactsPeriodicSync(account)
                    }
                    onContactImportClose()
                },
                border = androidx.compose.foundation.BorderStroke(
                    0.dp,
                    Color(0xFFCC0717)
                ),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color(0xFFCC0717)
                ),
                shape = RoundedCornerShape(8.dp)
            ) {
                Text(
                    "${stringResource(R.string.done)}",
                    style = TextStyle(
                        fontSize = 16.sp,
                        lineHeight = 22.sp,
                        fontWeight = FontWeight(600),
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.02.sp
                    )

                )
            }

        }
    }
}
