/*
 * Renders a vertical menu of reply actions, used as bottom-sheet content, where each row pairs an
 * icon with a localized label and passes a tap to a callback supplied by the caller. The
 * composable holds no state. The caller decides through showReplyAll whether the middle row
 * appears, and decides in its callbacks what each tap does, including closing the sheet. Rows
 * stack top to bottom as Reply, optional Reply All, then Forward, and each row carries a test tag
 * for UI tests.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources

/**
 * Each callback runs once per tap and takes no arguments; when showReplyAll is false,
 * onReplyAllClick can never be called.
 */
@Composable
fun ReplyBottomSheet(
    onReplyClick: () -> Unit,
    onReplyAllClick: () -> Unit,
    onForwardClick: () -> Unit,
    showReplyAll: Boolean,
) {
    // The outer 16dp padding plus each row's 12dp inner padding puts every icon 28dp from the edge
    // of the sheet.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The testTag and clickable come before padding, so the tap target and ripple cover the
        // whole padded row, not just the icon and text.
        Row(
            modifier = Modifier.fillMaxWidth().testTag("reply_sheet_reply")
                .clickable { onReplyClick() }
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Accessibility services read this fixed content description, while the visible label
            // below is localized through string resources.
            Icon(painter = painterResource(id = lv.inbox.mailapp.theme.R.drawable.reply_left_icon), contentDescription = "Reply")
            Spacer(modifier = Modifier.width(8.dp))
            // The label colour comes from LocalAppCustomResources on each composition; the same
            // style block is repeated in all three rows, so a change here should be mirrored in
            // the other two.
            Text(
                text = stringResource(id = R.string.reply),
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 22.sp
                )
            )
        }

        // When false, the row is left out of composition entirely, so Forward sits directly under
        // Reply and a test cannot find the reply_sheet_reply_all tag.
        if (showReplyAll) {
            Row(
                modifier = Modifier.fillMaxWidth().testTag("reply_sheet_reply_all")
                    .clickable { onReplyAllClick() }
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Reply All reuses the single-reply icon, so only the label tells the two rows
                // apart visually.
                Icon(painter = painterResource(id = lv.inbox.mailapp.theme.R.drawable.reply_left_icon), contentDescription = "Reply All")
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(id = R.string.reply_all),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 22.sp
                    )
                )
            }
        }

        // Forward is always shown, whatever the value of showReplyAll.
        Row(
            modifier = Modifier.fillMaxWidth().testTag("reply_sheet_forward")
                .clickable { onForwardClick() }
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(painter = painterResource(id = lv.inbox.mailapp.theme.R.drawable.forward_rigth_icons), contentDescription = "Forward")
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(id = R.string.forward),
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 22.sp
                )
            )
        }
    }
}
