/*
 * Draws the drawer row that opens the Important view: a fixed-height card holding a tinted icon
 * and a localized label. The click is handed to ImportantSearchAction, which is built from the
 * same view models, folder name, coroutine scope and drawer state this class receives, so the
 * class itself only renders the row and forwards the tap. The row reads selectedLabel during
 * composition. When that state changes, the row recomposes and switches its background and text
 * weight between the selected and unselected looks.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.theme.R.drawable
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.IMPORTANT_ID

/**
 * Holds only the references the click action needs plus the shared selection state, and keeps no
 * mutable state of its own; selection is read from selectedLabel rather than stored here.
 */
internal class NavigationDrawerImportantItem(
    private val selectedLabel: State<Int>,
    private val envelopeListViewModel: EnvelopeListViewModel,
    private val labelsViewModel: LabelsViewModel,
    private val selectedFolderFullName: String,
    private val coroutineScope: CoroutineScope,
    private val drawerState: androidx.compose.material3.DrawerState
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        // The row counts as selected only when the shared label id equals IMPORTANT_ID; any other
        // id, including other labels, gives the unselected look.
        val isSelected = selectedLabel.value == IMPORTANT_ID
        // The card is fixed at 44dp high and the whole card is the click target, so taps on the
        // padding around the icon and text also fire the action; the test tag lets UI tests locate
        // the row.
        Card(
            modifier = Modifier
                .height(44.dp)
                .wrapContentSize()
                .testTag("drawer_important")
                .clickable(
                    onClick = ImportantSearchAction(
                        envelopeListViewModel,
                        labelsViewModel,
                        selectedFolderFullName,
                        coroutineScope,
                        drawerState
                    ),
                ),
            shape = RectangleShape
        ) {
            // Both colors come from the theme's custom resources, read through a composition
            // local, so they follow whatever resources are provided above this composable.
            val backgroundColor = if (isSelected) Color(LocalAppCustomResources.current.messageListSelected) else Color(LocalAppCustomResources.current.darkModeBackgroundSecondary)
            // The row fills the card and centres its children vertically; the text's weight of 1f
            // stretches it over the width left after the 24dp icon and the 16dp side padding.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // ICON
                Image(
                    painter = painterResource(drawable.important_dark_icon),
                    contentDescription = "Important",
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Crop,
                    colorFilter = ColorFilter.tint(Color(0xFFFFB900)),
                )

                // LABEL TEXT
                Text(
                    text = stringResource(R.string.important),
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = 16.dp,
                            bottom = 2.dp
                        ),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                        fontWeight = if (isSelected) FontWeight.W500 else FontWeight.W400,
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp
                    ),
                )
            }
        }
    }
}
