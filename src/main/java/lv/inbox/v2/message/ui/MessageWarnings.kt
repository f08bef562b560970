/*
 * Shows a tappable warning banner above an opened message that failed authentication or was
 * flagged as spam. MessageSpamWarning decides whether the banner appears and which string
 * resources it uses, then hands them to FailedAuthNotification, which builds the styled text.
 * Tapping the banner pops the current screen off the navigation stack and then launches
 * SpamWarningAction on an IO coroutine with the view model, envelope and context.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.message.model.isSpamMessage
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Authentication failure takes precedence over the spam flag: with both authFail and the spam
 * check true, the banner has no title and shows the auth-failed text.
 */
@Composable
fun MessageSpamWarning(
    message: Message,
    envelope: EnvelopeModel,
    context: Context,
    envelopeViewModel: EnvelopeListViewModel,
    navController: NavController,
) {
    // The warning is shown only for suspicious messages that are not already in the spam folder
    if ((message.authFail || isSpamMessage(message)) && envelope.folder != "INBOX/spam") {
        Row(
            modifier = Modifier
                .clickable {
                    // The coroutine below runs in a new scope that is not tied to this composable,
                    // so it keeps running after the screen is popped here.
                    navController.popBackStack()
                    CoroutineScope(Dispatchers.IO).launch(block = SpamWarningAction(envelopeViewModel, envelope, context))
                }
                .fillMaxWidth()
                .background(
                    colorResource(R.color.spam_warning_background),
                    RoundedCornerShape(0.dp)
                )
                .border(
                    1.dp,
                    colorResource(R.color.spam_warning_border_color),
                    RoundedCornerShape(0.dp)
                )
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the text take the row's remaining width.
            FailedAuthNotification(
                Modifier.weight(1f),
                if (message.authFail) null else R.string.anti_spam,
                if (message.authFail) R.string.message_validity_auth_failed else R.string.spam_identified
            )
        }
    }
}

/**
 * titleText and messageText are string resource IDs; a null titleText drops the bold prefix
 * entirely.
 */
@Composable
fun FailedAuthNotification(
    modifier: Modifier = Modifier,
    titleText: Int? = null,
    messageText: Int,
) {
    val title = titleText?.let { stringResource(it) }
    val messageString = stringResource(messageText)
    val moveToSpamText = stringResource(R.string.move_to_spam_in_spam_dialog)
    // Optional bold title, the warning text and an underlined link-styled action
    val text = buildAnnotatedString {
        if (title != null) {
            withStyle(SpanStyle(color = Color(0xFFA94442), fontWeight = FontWeight.Bold)) {
                // The trailing space keeps the title from running into the message text.
                append("$title ")
            }
        }
        withStyle(SpanStyle(color = Color(0xFFA94442))) {
            append(messageString)
        }
        append(" ")
        // This span is styled like a link but has no click handler of its own; taps are handled by
        // the whole Row's clickable.
        withStyle(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.Underline)) {
            append(moveToSpamText)
        }
    }
    // This padding adds to the Row's own 10dp, giving a 20dp inset from the border; text longer
    // than five lines is cut off.
    Text(
        text,
        modifier.padding(10.dp),
        fontSize = 14.sp,
        lineHeight = 18.sp,
        maxLines = 5
    )
}
