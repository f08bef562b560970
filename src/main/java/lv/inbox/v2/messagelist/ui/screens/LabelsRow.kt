/*
 * Draws a horizontally scrolling row of label chips for the message list and keeps it in step with
 * the selected label id held by LabelsViewModel. LabelsRow collects that id as state and passes it
 * to each LabelChipItem, which picks its colors by comparing the id with its own. A click first
 * calls onChipClick and then stores the new id in the view model. getDefaultLabels and newLabel
 * build built-in chips with empty color strings, which sends LabelChipItem down its icon path
 * instead of drawing a colored dot.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel

/**
 * Ids of the built-in chips.
 */
const val ALL_LABELS = 103
const val UNREAD_ID = 100
const val IMPORTANT_ID = 101
const val NEW_LABEL_ID = 102
const val ATTACHMENT_ID = 99
const val IMPORTANT_QUERY = "IMPORTANT"
const val IMPORTANT_ALL_QUERY = "IMPORTANT_ALL"
const val ATTACHMENT_QUERY = "ATTACHMENT"
const val ATTACHMENT_ALL_QUERY = "ATTACHMENT_ALL"

@Composable
fun LabelsRow(
    themeMode: String,
    locale: Locale,
    listOfLabels: List<UserLabel>,
    onChipClick: (UserLabel) -> Unit,
    labelsViewModel: LabelsViewModel
) {

    // collectAsState recomposes the row whenever selectedLabel changes in the view model, so chip
    // highlighting follows a selection made anywhere, not only clicks in this row.
    val selectedLabelId by labelsViewModel.selectedLabel.collectAsState()
    val scrollState = rememberScrollState()

    // The effect restarts each time the selected id changes, but only a switch to ALL_LABELS
    // scrolls back to the start; other selections keep the current scroll position.
    LaunchedEffect(selectedLabelId) {
        if (selectedLabelId == ALL_LABELS) {
            scrollState.animateScrollTo(0)
        }
    }

    JetPackComposeTheme(
        themeMode = themeMode,
        locale = locale
    ) {
        // Padding is applied before horizontalScroll, so the 16dp side margins stay fixed while
        // the chips scroll inside them.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp)
                .fillMaxWidth()
                .horizontalScroll(scrollState)
                .testTag("labels_row"),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each click runs onChipClick before setSelectedLabel, and the !! on _id throws for a
            // label whose id is null.
            listOfLabels.forEach { label ->
                LabelChipItem(
                    themeMode = themeMode,
                    userLabel = label,
                    selectedLabel = selectedLabelId,
                    onClick = { userLabel ->
                        onChipClick(userLabel)
                        labelsViewModel.setSelectedLabel(userLabel._id!!)
                    },
                )
            }
        }
    }
}

@Composable
fun LabelChipItem(
    themeMode: String,
    userLabel: UserLabel,
    selectedLabel: Int,
    onClick: (UserLabel) -> Unit
) {
    JetPackComposeTheme(themeMode = themeMode) {
        // A selected chip gets lightModeLabelPrimary as its background and an unselected one gets
        // labelCard; the text color further down swaps these roles so the text stays readable
        // against the background.
        val cardColor = Color(if (userLabel._id != selectedLabel) LocalAppCustomResources.current.labelCard else LocalAppCustomResources.current.lightModeLabelPrimary)
        // remember keeps one interaction source across recompositions; with indication set to null
        // the click shows no ripple.
        val source = remember { MutableInteractionSource() }

        Row(
            modifier = Modifier
                .background(color = cardColor, shape = RoundedCornerShape(16.dp))
                .clickable(interactionSource = source, indication = null) { onClick(userLabel) }
                .testTag("label_chip_${userLabel.labelName?.lowercase()?.replace(" ", "_") ?: "unknown"}")
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon
            if (!(userLabel.labelColor.isNullOrEmpty() && (userLabel._id == ALL_LABELS || userLabel._id == UNREAD_ID))) {
                // The icon block is skipped only when labelColor is empty and the id is ALL_LABELS
                // or UNREAD_ID, so those two default chips show text alone. A non-empty color is
                // parsed; for example, an unparseable value such as "blue123" throws
                // IllegalArgumentException and falls back to gray. An empty color gives amber for
                // IMPORTANT_ID and gray for any other id.
                val displayColor = try {
                    if (!userLabel.labelColor.isNullOrEmpty()) {
                        Color(android.graphics.Color.parseColor(userLabel.labelColor))
                    } else {
                        if (userLabel._id == IMPORTANT_ID) Color(0xFFFFB900) else Color.Gray
                    }
                } catch (_: IllegalArgumentException) {
                    Color.Gray
                }

                // An empty color marks a built-in chip, whose icon is found in LabelChipIcon by
                // id. If no entry matches, the unread circle drawable is used instead, tinted with
                // displayColor; a non-empty color draws a plain 16dp filled circle.
                if (userLabel.labelColor.isNullOrEmpty()) {
                    val chipIcon = LabelChipIcon.entries.find { it.id == userLabel._id }
                    Icon(
                        painter = painterResource(id = chipIcon?.iconResource ?: lv.inbox.mailapp.theme.R.drawable.unread_circle_icon),
                        contentDescription = "Label icon",
                        modifier = Modifier.size(16.dp),
                        tint = displayColor
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .background(displayColor, CircleShape)
                    )
                }
                // The spacer belongs to the icon block, so text-only chips have no leading gap.
                Spacer(modifier = Modifier.width(8.dp))
            }

            // Text
            userLabel.labelName?.let { text ->
                val textColor = Color(if (userLabel._id != selectedLabel) LocalAppCustomResources.current.lightModeLabelPrimary else LocalAppCustomResources.current.oppositeColor)

                Text(
                    text = text,
                    style = TextStyle(
                        color = textColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.03.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp,
                    )
                )
            }
        }
    }
}

/**
 * Returns the built-ins in display order: All, Unread, Important, Attachments. Because each color
 * is empty, All and Unread render as text only, Important gets an amber-tinted icon and
 * Attachments a gray-tinted one.
 */
fun getDefaultLabels(context: Context): List<UserLabel> {
    val allLabel = UserLabel(ALL_LABELS, context.getString(R.string.all), "")
    val unreadLabel = UserLabel(UNREAD_ID, context.getString(R.string.unread), "")
    val importantLabel = UserLabel(IMPORTANT_ID, context.getString(R.string.important), "")
    val attachLabel = UserLabel(ATTACHMENT_ID, context.getString(R.string.attachments), "")

    return listOf(allLabel, unreadLabel, importantLabel, attachLabel)
}

/**
 * NEW_LABEL_ID is neither ALL_LABELS nor UNREAD_ID, so this chip goes down the icon path with a
 * gray tint.
 */
fun newLabel(context: Context): UserLabel {
    return UserLabel(NEW_LABEL_ID, context.getString(R.string.new_label), "")
}

@SuppressLint("UnrememberedMutableState")
@Preview
@Composable
fun LabelChipItemPreview() {
    // The theme body is empty, so this preview renders no chip.
    JetPackComposeTheme(themeMode = "light") {
    }
}
