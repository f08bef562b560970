/*
 * Builds the welcome-flow screen where the user chooses which mail folders get notifications.
 * NotificationsScreenLayout holds no selection state of its own: it draws folderList, checks
 * selectedFolderList to decide each row's checkbox, and sends every tap to onFolderSelected so the
 * caller can change the set and trigger recomposition. FolderItem draws one row and sends both row
 * taps and checkbox taps to the same toggle callback. The Done button only calls
 * onNotificationsFolderListClose. Colours and the animation resource are read from
 * LocalAppCustomResources during composition.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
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
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.welcome.data.LottieIntro

@Preview(showBackground = true)
@Composable
fun NotificationsScreenLayoutPreview() {
    // The theme is given empty content, so the preview shows only the themed background and none
    // of the screen below.
    JetPackComposeTheme(
        "light"
    ) {}
}

/**
 * Stateless row: `selected` alone decides the checkbox, so a tap changes nothing on screen unless
 * the caller updates the set it passes back in.
 */
@Composable
fun FolderItem(
    folder: FolderModel,
    selected: Boolean,
    onToggle: () -> Unit
) {
    // Because the whole row is clickable, a tap on the label or the padding toggles the folder
    // just as a tap on the box does.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 10.dp)
            .clickable { onToggle() }
        ,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // onCheckedChange ignores the new Boolean it receives and calls the same toggle, so the
        // row click and the checkbox click behave the same way.
        Checkbox(
            checked = selected,
            onCheckedChange = { onToggle() },
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .testTag("welcome_notifications_folder_checkbox"),
            colors = CheckboxDefaults.colors(
                checkedColor = Color(LocalAppCustomResources.current.checkedBoxColor),
                uncheckedColor = Color(LocalAppCustomResources.current.uncheckedBorderColor)
            )
        )
        Spacer(Modifier.width(8.dp))
        // The 16dp padding on every side mostly sets the row height: a 22sp line plus 32dp of
        // vertical padding.
        Text(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(16.dp)
            ,
            text = folder.name,
            style = TextStyle(
                fontSize = 18.sp,
                lineHeight = 22.sp,
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight(400),
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                letterSpacing = 0.02.sp,
            )
        )
    }
}

/**
 * Lays out a fixed header (animation, title, subtitle), then a scrolling folder list, then a Done
 * button kept at the bottom.
 */
@Composable
fun NotificationsScreenLayout(
    navHostController: NavHostController,
    folderList: List<FolderModel>,
    selectedFolderList: Set<FolderModel>,
    onFolderSelected: (folder: FolderModel) -> Unit,
    onNotificationsFolderListClose: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color(LocalAppCustomResources.current.mainSurface)
    ) {
        // The children are centred horizontally, so the wrapContentSize header rows sit in the
        // middle of the screen.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(24.dp))
                // scale only changes drawing, not layout, so the animation keeps a 100dp box but
                // appears about 150dp wide. It can spill into the 24dp and 16dp spacers around it.
                LottieIntro(
                    modifier = Modifier
                        .size(100.dp)
                        .scale(1.5f, 1.5f)
                    ,
                    LocalAppCustomResources.current.notificationsLottieRes
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.wrapContentSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.notifications),
                        style = TextStyle(
                            fontSize = 30.sp,
                            lineHeight = 36.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(600),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            textAlign = TextAlign.Center,
                        )
                    )
                }
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(horizontal = 16.dp)
                    ,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // TextAlign.Center matters only when the subtitle wraps: each line is centred
                    // inside the 16dp-padded row.
                    Text(
                        text = stringResource(R.string.push_notification_folder_title),
                        style = TextStyle(
                            fontSize = 18.sp,
                            lineHeight = 26.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(400),
                            color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                            letterSpacing = 0.02.sp,
                            textAlign = TextAlign.Center,
                        )
                    )
                }
            }
            // weight(1f) gives this column all the height left below the header. This keeps the
            // list and the button from pushing the header off screen.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                ,
                horizontalAlignment = Alignment.Start
            ) {
                // Inside the column, this weight lets the list take whatever space the button
                // leaves, so long lists scroll while the button stays visible. An empty folderList
                // leaves a blank area above the button.
                LazyColumn(
                    modifier = Modifier
                        .padding(start = 10.dp, top = 12.dp)
                        .weight(1f)
                ) {
                    // Selection is tested with Set.contains, so whether a row shows as checked
                    // depends on how FolderModel defines equality and hashing.
                    items(folderList) { folderModel ->
                        FolderItem(
                            folderModel,
                            selectedFolderList.contains(folderModel),
                            { onFolderSelected(folderModel) }
                        )
                    }
                }

                // Bottom padding is the navigation bar inset or 16dp, whichever is larger. For
                // example, a 48dp bar inset gives 48dp, and a 0dp inset (edge-to-edge gesture
                // navigation) gives 16dp.
                OutlinedButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 16.dp,
                            top = 16.dp,
                            end = 16.dp,
                            // Stay at least 16dp above the navigation bar
                            bottom = WindowInsets.navigationBars
                                .asPaddingValues()
                                .calculateBottomPadding()
                                .coerceAtLeast(16.dp)
                        )
                        .testTag("welcome_notifications_done")
                    ,
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(0.dp, Color(0xFFCC0717)),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color(0xFFCC0717)
                    ),
                    onClick = {
                        onNotificationsFolderListClose()
                    }
                ) {
                    // The white label is set here explicitly, so its contrast against the red
                    // container does not depend on the theme's button colours.
                    Text(text = stringResource(R.string.done), modifier = Modifier.wrapContentSize(), style = TextStyle(color = Color(0xFFFFFFFF), fontSize = 14.sp, lineHeight = 20.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight(500), textAlign = TextAlign.Center, letterSpacing = 0.1.sp))
                }
            }
        }
    }
}
