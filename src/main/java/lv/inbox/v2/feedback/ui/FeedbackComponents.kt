/*
 * Pieces of the feedback screen's layout that take their text from string resources and their
 * colours from LocalAppCustomResources. The message field reads its text from AttachmentViewModel
 * but never writes it, so the caller's onValueChange must update feedbackMessage or typing will
 * not show.
 */
package lv.inbox.v2.feedback.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.feedback.AttachmentViewModel

/**
 * The feedback text, held by the view model, with an attach button at its end.
 */
@Composable
fun AutoSizableTextField(
    model: AttachmentViewModel,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    maxLines: Int,
    attachmentClicked: () -> Unit
) {
    // One colour is used for the text whether the field is focused or not, so the text keeps its
    // colour when focus moves.
    val textColor = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
    // maxLines caps how tall the field grows, and the test tag is added after the caller's
    // modifier.
    OutlinedTextField(
        value = model.feedbackMessage,
        onValueChange = onValueChange,
        modifier = modifier.testTag("feedback_text_field"),
        maxLines = maxLines,
        placeholder = { Text(stringResource(R.string.write_feedback)) },
        trailingIcon = {
            IconButton(onClick = attachmentClicked, modifier = Modifier.testTag("feedback_attach_button")) {
                Icon(Icons.Filled.AttachFile, contentDescription = stringResource(R.string.add_attachemt))
            }
        },
        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = textColor, unfocusedTextColor = textColor)
    )
}

@Composable
fun FeedbackIntro() {
    // Centred secondary-colour text at 14 sp, with 10 dp above and below.
    Text(
        text = stringResource(R.string.feedback_text),
        modifier = Modifier.padding(vertical = 10.dp),
        color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
}

/**
 * Declared on RowScope, so it can only be called inside a row scope such as a button's content.
 */
@Composable
fun RowScope.CloseButtonLabel() {
    Text(text = stringResource(R.string.close))
}

@Composable
fun RowScope.SendButtonLabel() {
    Text(text = stringResource(R.string.send), color = Color.White)
}

@Composable
fun RemoveIcon() {
    // Tinted with the primary label colour rather than the icon default.
    Icon(
        Icons.Filled.Close,
        contentDescription = stringResource(R.string.remove),
        tint = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
    )
}
