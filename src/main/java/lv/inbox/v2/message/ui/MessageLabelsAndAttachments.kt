/*
 * Renders a message's label chips and its attachment area in Jetpack Compose. LabelsRow puts a
 * synthetic "important" label in front of the user's labels when the message is flagged, then
 * draws each label through MessageLabelItem in a row that scrolls sideways. MessageLabelItem
 * paints one chip whose background comes from the label's colour string, adding an icon and dark
 * text only for the important label. MessageAttachmentSection shows either the attachment layout
 * or a separator line, depending on whether the message has attachments.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.message.model.Attachment
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.messagelist.ui.screens.IMPORTANT_ID
import lv.inbox.v2.messagelist.ui.screens.LabelChipIcon

// Composables that lay out the labels row, the attachment section and a single message label chip.

@Composable
fun LabelsRow(
    listOfLabels: List<UserLabel>,
    isImportant: Boolean,
) {
    // The context is read from the composition so the important label's name comes from string
    // resources.
    val context = LocalContext.current
    Row(
        modifier =
            Modifier
                .height(24.dp)
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The list is rebuilt on every recomposition, and because systemLabels is concatenated
        // first, the important chip always comes before the user's labels.
        val systemLabels = mutableListOf<UserLabel>()
        if (isImportant) {
            // This label is built on the spot and reuses IMPORTANT_ID, which is how
            // MessageLabelItem recognises it and gives it an icon and black text.
            systemLabels.add(UserLabel(IMPORTANT_ID, context.getString(R.string.important), "#FFFFC700"))
        }
        (systemLabels + listOfLabels).map { MessageLabelItem(it) }
    }
}

@Composable
fun MessageAttachmentSection(message: Message, onAttachmentClick: (Attachment) -> Unit) {
    // Exactly one branch shows: the attachment layout plus a 20dp gap, or a 2dp full-width divider
    // when the list is empty.
    if (message.attachments.isNotEmpty()) {
        MessageViewAttachmentLayout(message, onAttachmentClick)
        Spacer(modifier = Modifier.height(20.dp))
    } else {
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp),
            color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary),
        )
    }
}

@Composable
fun MessageLabelItem(userLabel: UserLabel) {
    // The same 4dp value serves as both the chip's corner radius and its horizontal padding.
    val chipPadding = 4.dp
    // labelColor must be a string that android.graphics.Color.parseColor accepts, such as the
    // "#FFFFC700" form used for the important label.
    Row(
        modifier =
            Modifier.background(
                color = Color(android.graphics.Color.parseColor(userLabel.labelColor)),
                shape = RoundedCornerShape(chipPadding),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon for the important label
        if (userLabel._id == IMPORTANT_ID) {
            // The icon comes from the LabelChipIcon entry whose id matches; if none matches, the
            // unread circle drawable is used instead.
            val icon = LabelChipIcon.entries.firstOrNull { it.id == userLabel._id }
            Icon(
                painter = painterResource(id = icon?.iconResource ?: lv.inbox.mailapp.theme.R.drawable.unread_circle_icon),
                contentDescription = "Label icon",
                modifier = Modifier.padding(start = chipPadding),
                tint = Color.Black,
            )
        }
        // With a null name, no text is drawn, so the chip shows only the icon or just its coloured
        // background.
        userLabel.labelName?.let {
            Text(
                text = it,
                modifier = Modifier.padding(start = chipPadding, end = chipPadding),
                style =
                    TextStyle(
                        color =
                            if (userLabel._id == IMPORTANT_ID) Color.Black else
                                Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.03.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp,
                    ),
            )
        }
    }
}
