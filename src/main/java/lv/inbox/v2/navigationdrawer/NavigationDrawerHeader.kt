/*
 * Builds the Compose parts of the navigation drawer: a modal sheet themed by mode and locale, a
 * generic "add new" action row and a row for each user label. NavigationDrawerHeader gathers the
 * folder list, the label list, the selected label and a coroutine scope. It passes them, with the
 * drawer state and the click callbacks, to NavigationDrawerHeaderSheet, whose invoke() draws the
 * sheet body. AddNew and LabelItem share one row look: a 44dp rectangular card, 16dp side padding
 * and 16sp text that fills the remaining width.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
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
import java.util.Locale
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

@Preview(showBackground = true)
@Composable
fun NavigationDrawerHeaderPreview() {
    JetPackComposeTheme(themeMode = "light") {
    }
}


@Composable
fun AddNew(
    onClick: () -> Unit,
    textResource: Int,
    painterResource: Int,
    color: Color = Color(LocalAppCustomResources.current.darkModeBackgroundSecondary),
    tag: String? = null
) {
    Card(
        Modifier
            .height(44.dp)
            .then(tag?.let { Modifier.testTag(it) } ?: Modifier)
            .clickable(onClick = onClick),
        RectangleShape
    ) {
        Row(
            Modifier
                .fillMaxSize()
                .background(color)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A resource id of 0 means no icon, so the icon box is skipped and the text starts
            // 16dp from the row's padding edge.
            if(painterResource != 0) {
                // The fixed 24dp box keeps icons in one column across rows and centers each icon
                // vertically in the full row height.
                Box(modifier = Modifier
                    .width(24.dp)
                    .fillMaxHeight(),
                    contentAlignment = Alignment.Center){
                    Image(
                        painter = painterResource(id = painterResource),
                        contentDescription = "Add icon",
                        modifier = Modifier
                            .width(24.dp)
                            .height(24.dp),
                        contentScale = ContentScale.Crop
                    )
                }

            }
            // weight(1f) gives the text all width left after the icon; the 2dp bottom padding
            // lifts it slightly from the exact center.
            Text(
                text = stringResource(id = textResource),
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = 16.dp, end = 0.dp,
                        top = 0.dp, bottom = 2.dp
                    ),
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 21.sp
                )
            )
        }
    }
}

//NavigationDrawerHeader
@Composable
fun NavigationDrawerHeader(
    envelopeListViewModel: EnvelopeListViewModel,
    themeMode: String,
    local: Locale,
    labelsViewModel: LabelsViewModel,
    drawerState: DrawerState,
    selectedFolderFullName: String,
    folderViewModel: FolderViewModel,
    onFolderClick: (FolderModel) -> Unit,
    onNewLabelClick: () -> Unit,
    onNewFolderClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    // Read through .value in this composition, unlike the two label streams below, which are
    // collected as Compose state.
    val folderList = folderViewModel.folderListState.value.folderList
    // collectAsState subscribes, so any change to the labels or to the selected label recomposes
    // this header.
    val labelListState = labelsViewModel.labelsListState.collectAsState()
    val selectedLabelState = labelsViewModel.selectedLabel.collectAsState()
    // The scope lives as long as this composable and is passed on so the sheet can launch
    // coroutines, for example to act on drawerState.
    val coroutineScope = rememberCoroutineScope()

    // The theme wraps the whole sheet so that themeMode and the locale reach every row inside it.
    JetPackComposeTheme(themeMode = themeMode, locale = local) {
        // statusBarsPadding keeps the sheet below the status bar, and widthIn caps it at 340dp on
        // wide screens.
        ModalDrawerSheet(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxHeight()
                .widthIn(max = 340.dp)
                .testTag("drawer_sheet")
        ) {
            // The thirteen arguments are positional, so their order must match the sheet's
            // constructor; swapping two callbacks of the same type would still compile.
            with(NavigationDrawerHeaderSheet(
                folderList,
                labelListState,
                selectedFolderFullName,
                themeMode,
                onFolderClick,
                selectedLabelState,
                envelopeListViewModel,
                labelsViewModel,
                coroutineScope,
                drawerState,
                onNewFolderClick,
                onNewLabelClick,
                onSettingsClick
            )) { invoke() }
        }
    }
}

//LabelItem
@Composable
fun LabelItem(
    userLabel: UserLabel,
    isSelected: Boolean = false,
    onLabelClick: (UserLabel) -> Unit
) {
    // Card holding one label row; the whole row is clickable and hands its UserLabel back through
    // onLabelClick.
    Card(
        Modifier
            .height(44.dp)
            .wrapContentSize()
            .testTag("drawer_label_${userLabel.labelName?.lowercase()?.replace(" ", "_") ?: "unknown"}")
            .clickable {
                onLabelClick.invoke(userLabel)
            },
        RectangleShape
    ) {
        // A selected label swaps the background to the list-selection color; all other rows use
        // the secondary background.
        val color = if (isSelected) {
            Color(LocalAppCustomResources.current.messageListSelected)
        } else {
            Color(LocalAppCustomResources.current.darkModeBackgroundSecondary)
        }
        Row(
            Modifier
                .fillMaxSize()
                .background(color =  color)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 24dp circle shows the label's color; parseColor accepts forms such as "#RRGGBB"
            // or "#AARRGGBB" and throws IllegalArgumentException on a string it cannot parse.
            Box(modifier = Modifier
                .size(24.dp)
                .background(
                    Color(android.graphics.Color.parseColor(userLabel.labelColor)), CircleShape
                ))

            // A label with a null name shows only its color dot, with no text.
            userLabel.labelName?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = 16.dp, end = 0.dp,
                            top = 0.dp, bottom = 2.dp
                        ),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(if (isSelected) 500 else 400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp
                    )
                )
            }
        }
    }
}
