/*
 * Shows a modal bottom sheet in which the user picks either a "mark as" flag or one of their
 * labels. MarkAsBottomNavigationSheet wraps the sheet in the app theme and hands the content to
 * MarkAsLayout. MarkAsLayout draws the flag rows first and then one MarkAsLabel row per label. A
 * tap on a flag row sends the flag's bit to onMarkAsClick, and a tap on a label row sends that
 * UserLabel to onLabelMarkAsClick. Closing the sheet calls onDismiss, but only after the hide
 * animation has finished.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.toColorInt
import kotlinx.coroutines.launch
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.UserLabel

@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun MarkAsBottomNavigationSheet(
    themeMode: String,
    onMarkAsClick: (bitFlag: Int) -> Unit,
    labelsListState: List<UserLabel>,
    onLabelMarkAsClick: (label: UserLabel) -> Unit,
    onDismiss: () -> Unit,
    isSpamFolder: Boolean = false,
    showSpamOption: Boolean = true,
) {
    JetPackComposeTheme(themeMode = themeMode) {
        // Because skipPartiallyExpanded is false, the sheet can also rest in a half-open state,
        // not only fully open or hidden.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
        val scope = rememberCoroutineScope()
        val appCustomResources = LocalAppCustomResources.current

        // Test tags inside the sheet are not exposed as resource ids (testTagsAsResourceId =
        // false).
        ModalBottomSheet(
            onDismissRequest = {
                scope.launch { sheetState.hide() }.invokeOnCompletion {
                    if (!sheetState.isVisible) {
                        onDismiss()
                    }
                }
            },
            containerColor = Color(appCustomResources.lightModeFillSecondary),
            modifier = Modifier.semantics { testTagsAsResourceId = false },
            sheetState = sheetState) {
            // The column is capped at 90% of the height available to it.
            Column(
                modifier = Modifier
                    .fillMaxHeight(0.9f)
            ) {
                MarkAsLayout(
                    onMarkAsClick = onMarkAsClick,
                    labelsListState = labelsListState,
                    onLabelMarkAsClick = onLabelMarkAsClick,
                    isSpamFolder = isSpamFolder,
                    showSpamOption = showSpamOption
                )
            }
        }
    }
}

/**
 * Suppressed lint: a new MutableInteractionSource is built on every recomposition, and indication
 * = null means a tap shows no ripple.
 */
@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun MarkAsLabel(userLabel: UserLabel, onLabelClick: (label: UserLabel) -> Unit) {
    // The tag is built from the label name, lowercased, with spaces turned into underscores. For
    // example, "Work Stuff" gives "mark_as_label_work_stuff", and a null name gives
    // "mark_as_label_unknown". Other characters are kept as they are.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .testTag("mark_as_label_${(userLabel.labelName ?: "unknown").lowercase().replace(" ", "_")}")
            .clickable(interactionSource = MutableInteractionSource(), indication = null) { onLabelClick.invoke(userLabel) },
        horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // labelColor must be non-null and a colour string that toColorInt can parse, such as
        // "#FF0000". A null value or an unparsable string throws during composition.
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(color = Color(userLabel.labelColor!!.toColorInt()), CircleShape),
        )
        // A label with no name shows only its colour dot, and the row can still be tapped.
        userLabel.labelName?.let {
            Text(
                text = it,
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 22.sp,
                ),
                modifier = Modifier.padding(start = 20.dp, end = 8.dp),
            )
        }
    }
}

@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun MarkAsLayout(onMarkAsClick: (bitFlag: Int) -> Unit, labelsListState: List<UserLabel>, onLabelMarkAsClick: (label: UserLabel) -> Unit, isSpamFolder: Boolean = false, showSpamOption: Boolean = true) {
    val context = LocalContext.current
    // The spam option is hidden inside the spam folder or when it is disabled
    val filteredFlags = if (isSpamFolder || !showSpamOption) {
        MarkAsFlags.entries.filter { it != MarkAsFlags.BIT_FLAG_SPAM }
    } else {
        MarkAsFlags.entries.toList()
    }
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // LazyColumn keys must be unique, so every MarkAsFlags entry needs a distinct bit. Each
        // key also has to differ from the key Compose gives the label item added below.
        items(
            filteredFlags,
            key = { flag -> flag.bit }) { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .testTag("mark_as_${item.name.lowercase()}")
                    .clickable(interactionSource = MutableInteractionSource(), indication = null) { onMarkAsClick(item.bit) },
                horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .background(color = Color(item.getColorResIdLightModeColor().toColorInt()), CircleShape),
                )
                // item.title is a string resource id and is resolved through the current Context.
                Text(
                    text = context.getString(item.title),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 22.sp,
                    ),
                    modifier = Modifier.padding(start = 20.dp, end = 8.dp),
                )
            }
        }
        // All labels are placed inside one lazy item. They are therefore composed together after
        // the flag rows, not one at a time as they scroll into view.
        item {
            Column {
                labelsListState.forEach { label ->
                    MarkAsLabel(label, onLabelClick = {onLabelMarkAsClick.invoke(label)})
                }
            }

        }
    }
}

@Preview
@Composable
fun MarkAsLabelPreview() {
    // The preview applies the light theme with empty content, so it renders nothing.
    JetPackComposeTheme(themeMode = "light") {
    }
}
