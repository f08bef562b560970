/*
 * Draws the header shown while messages are selected, as two 48 dp rows padded 16 dp on each side.
 * The top row has a back button, which only forwards taps to onBackClick, and the selected-message
 * count. The bottom row has a select-all checkbox and its label. The checkbox state lives inside
 * this composable rather than coming from the caller. Each toggle updates that state first, then
 * reports the new value through onSelectAllChange, so the caller learns of changes but never sets
 * the checkbox.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources

/**
 * Design-time preview under the "light" theme with a count of five and no-op callbacks, so tapping
 * in the preview changes only the local checkbox state.
 */
@Preview
@Composable
fun SelectedItemRowPreview() {
    JetPackComposeTheme("light") {
        SelectedItemRow(numberOfSelectedMessages = 5, onSelectAllChange = {}, onBackClick = {})
    }
}

@Composable
fun SelectedItemRow(
    numberOfSelectedMessages: Int,
    onSelectAllChange:(Boolean)->Unit,
    onBackClick: () -> Unit,
) {

    // Remembered across recompositions but reset to unchecked whenever the header leaves and
    // re-enters composition; it is not derived from numberOfSelectedMessages, so a count change
    // does not tick or untick it.
    var isSelectAllChecked by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // First row: back icon and counter
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The test tag lets UI tests find and click the back button.
            IconButton(
                onClick = { onBackClick() },
                modifier = Modifier.testTag("selected_messages_back"),
            ) {
                // The auto-mirrored arrow flips to point right in right-to-left layouts, and its
                // tint comes from the theme's custom lightModeLabelPrimary value.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    tint = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    contentDescription = "Back",
                )
            }
            // Fixed 8 dp gap between the back icon and the count text.
            Spacer(modifier = Modifier.width(8.dp))
            // The number comes first, then a space and the localized R.string.selected text, so a
            // count of 5 shows "5 " followed by that string.
            Text(
                text = "$numberOfSelectedMessages ${stringResource(R.string.selected)}",
                style =
                    TextStyle(
                        color =
                            androidx.compose.ui.graphics.Color(
                                LocalAppCustomResources.current.lightModeLabelPrimary,
                            ),
                        fontSize = 18.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight(400), // Regular
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 22.sp,
                    ),
            )
        }
        // Second row: select all checkbox and label
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The new value is written to local state before the callback runs, so the caller
            // receives the same Boolean the checkbox now shows.
            Checkbox(
                checked = isSelectAllChecked,
                onCheckedChange = {
                    isSelectAllChecked = it
                    onSelectAllChange(isSelectAllChecked)
                },
                modifier = Modifier.testTag("selected_messages_select_all"),
            )
            // Same 8 dp gap as the top row, so the checkbox label lines up with the count text.
            Spacer(modifier = Modifier.width(8.dp))
            // The label follows the local state: R.string.select_all while unchecked and
            // R.string.unset once checked.
            Text(
                text =
                    stringResource(
                        if (isSelectAllChecked) R.string.unset else R.string.select_all,
                    ),
                style =
                    TextStyle(
                        color =
                            androidx.compose.ui.graphics.Color(
                                LocalAppCustomResources.current.lightModeLabelPrimary,
                            ),
                        fontSize = 16.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight(400), // Regular
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp,
                    ),
            )
        }
    }
}
