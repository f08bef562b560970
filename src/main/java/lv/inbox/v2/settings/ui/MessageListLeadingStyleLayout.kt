/*
 * Shows a settings row with the current message-list leading style and lets the user change it
 * from a modal bottom sheet. The stored style comes from a flow on SettingsViewModel and is mapped
 * to a label. Tapping the row sets a local flag that puts the sheet into composition. Picking an
 * option first animates the sheet closed, and only after that job finishes does it clear the flag
 * and pass the chosen id to the view model for saving.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.settings.SettingsViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageListLeadingStyleLayout(viewModel: SettingsViewModel) {
    // Only this flag decides whether the sheet is in the composition, and remember keeps it across
    // recompositions.
    var showBottomSheet by remember { mutableStateOf(false) }
    val style by viewModel.messageListLeadingStyle.collectAsState()
    // "checkboxes" and "gray_scale" get their own labels; null, "modern" or any other value falls
    // back to the modern default label.
    val currentStyleLabel = when (style) {
        "checkboxes" -> stringResource(R.string.message_list_style_checkboxes)
        "gray_scale" -> stringResource(R.string.message_list_style_gray_scale)
        else -> stringResource(R.string.message_list_style_modern_default)
    }

    // The whole 56 dp row is the tap target, because clickable comes before the inner horizontal
    // padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .testTag("settings_message_list_style")
            .clickable { showBottomSheet = true }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = stringResource(R.string.avatar_selection),
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.02.sp,
                lineHeight = 21.sp,
            ),
        )
        Text(
            text = currentStyleLabel,
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.02.sp,
                lineHeight = 21.sp,
            ),
        )
    }

    // The sheet state is created outside the if, so it stays remembered between openings;
    // skipPartiallyExpanded makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val coroutineScope = rememberCoroutineScope()
    if (showBottomSheet) {
        // A swipe down or a tap outside the sheet only clears the flag and saves nothing.
        ModalBottomSheet(
            onDismissRequest = { showBottomSheet = false },
            sheetState = sheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary),
        ) {
            // The sheet gets the raw stored value, so if it is null or unknown, no option is bold
            // even though the row shows the modern label.
            MessageListLeadingStyleBottomSheet(
                currentStyle = style,
                onSelect = { selected ->
                    // Hide the sheet first, then close it and store the choice
                    coroutineScope.launch {
                        sheetState.hide()
                    }.invokeOnCompletion {
                        // invokeOnCompletion also runs if the hide job is cancelled, so the flag
                        // is still cleared and the choice still saved.
                        showBottomSheet = false
                        viewModel.saveMessageListLeadingStyle(selected)
                    }
                },
            )
        }
    }
}

/**
 * Lists the fixed style options and reports the tapped option's id through onSelect; it keeps no
 * state of its own.
 */
@Composable
private fun MessageListLeadingStyleBottomSheet(
    currentStyle: String?,
    onSelect: (String) -> Unit,
) {
    // These ids must match the strings checked in the label mapping above, or a saved choice would
    // show the default label.
    val options = listOf(
        MessageListLeadingStyleItem(id = "modern", labelResId = R.string.message_list_style_modern_default),
        MessageListLeadingStyleItem(id = "checkboxes", labelResId = R.string.message_list_style_checkboxes),
        MessageListLeadingStyleItem(id = "gray_scale", labelResId = R.string.message_list_style_gray_scale),
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .testTag("settings_message_list_style_sheet"),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(R.string.message_list_style),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 16.dp),
        )
        // Each row gets a test tag built from its id, for example
        // settings_message_list_style_gray_scale.
        options.forEach { option ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("settings_message_list_style_${option.id}")
                    .clickable { onSelect(option.id) }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The option whose id equals currentStyle is drawn bold to mark the current
                // choice.
                Text(
                    text = stringResource(option.labelResId),
                    fontSize = 16.sp,
                    fontWeight = if (currentStyle == option.id) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}
