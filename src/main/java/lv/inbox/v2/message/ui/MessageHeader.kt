/*
 * Renders the top of an opened message in Compose: a subject row with an unread dot whose text
 * copies the subject to the clipboard on tap, then an optional labels row, then the sender card.
 * MessageHeader reads the envelope's flags to work out seen, important and label state, and passes
 * the results down to MessageSubject, LabelsRow and MessageFromCard. The remembered values are
 * rebuilt when msguid or flagsChangeTrigger changes, and the label list also when labelList
 * changes.
 */
package lv.inbox.v2.message.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel

@Composable
fun MessageSubject(
    messageSubject: String,
    messageIsSeen: Boolean
) {
    // The context is read here because the click lambda runs outside composition, where
    // LocalContext.current cannot be read.
    val context = LocalContext.current
    // When the message is seen the dot is drawn transparent rather than removed, so the subject
    // keeps the same start offset in both states.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Unread marker dot
        Box(
            modifier = Modifier
                .size(8.dp)
                .align(Alignment.CenterVertically)
                .background(
                    color = if (!messageIsSeen) Color(0xFF2196F3) else Color.Transparent,
                    shape = CircleShape
                )
                .padding(end = 8.dp)
        )
        Spacer(Modifier.width(8.dp))
        // Weight 1f gives the text the rest of the row, so long subjects wrap and then end with an
        // ellipsis after two lines; a tap copies the full subject string, not the shortened text,
        // and shows a short toast.
        Text(
            modifier = Modifier
                .weight(weight = 1f)
                .clickable(onClick = {

                    val clipboard =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("subject", messageSubject)
                    clipboard.setPrimaryClip(clip)

                    Toast
                        .makeText(
                            context,
                            context.getString(R.string.text_copied),
                            Toast.LENGTH_SHORT
                        )
                        .show()
                }),
            text = messageSubject,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 18.sp,
                fontWeight = FontWeight(600),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.02.sp,
                lineHeight = 22.sp
            )
        )
    }
}
@Composable
fun MessageHeader(
    envelope: EnvelopeModel,
    labelList: List<UserLabel>,
    flagsChangeTrigger: Long,
    modifier: Modifier = Modifier,
    onSendToEmail: (EmailAddress) -> Unit,
    onSearch: (EmailAddress) -> Unit
) {
    // Seen is the negation of Envelope.isUnseen on the flags.
    val isSeen by remember(envelope.msguid, flagsChangeTrigger) {
        derivedStateOf {
            !Envelope.isUnseen(envelope.flags)
        }
    }
    Column(
        modifier = modifier
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        MessageSubject(
            messageSubject = envelope.subject,
            messageIsSeen = isSeen,
        )

        // Recomputed under the same keys as isSeen, so both change together.
        val isImportant by remember(envelope.msguid, flagsChangeTrigger) {
            derivedStateOf {
                Envelope.isImportant(envelope.flags)
            }
        }

        // labelList is a remember key, so the filtered list is rebuilt when msguid,
        // flagsChangeTrigger or labelList changes.
        val listOfLabels by remember(envelope.msguid, flagsChangeTrigger, labelList) {
            derivedStateOf {
                // Labels are looked up only when biFlags(flags) is at least 64; below that the
                // result is empty whatever labelList holds.
                if (Envelope.biFlags(envelope.flags) >= 64) {
                    // The filter keeps labelList's order and any duplicates in it, and ignores the
                    // order of the ids in the flags; getLabelsIdList is called once for each
                    // label.
                    labelList.filter { label ->
                        Envelope.getLabelsIdList(envelope.flags).contains(label._id)
                    }
                } else {
                    emptyList()
                }
            }
        }

        // An important message with no matching labels still gets the row, so LabelsRow can
        // receive an empty list.
        if (listOfLabels.isNotEmpty() || isImportant) {

            LabelsRow(
                listOfLabels = listOfLabels,
                isImportant = isImportant
            )

        }

        Spacer(Modifier.height(16.dp))

        // The card receives the whole envelope, and its callbacks forward the chosen address
        // unchanged to the caller's handlers.
        MessageFromCard (
            envelope = envelope,
            onSearch = { onSearch(it) },
            onSendToEmail = { onSendToEmail(it) },
        )

        // Bottom gap that separates the header from whatever the caller places below it.
        Spacer(Modifier.height(20.dp))

    }


}
