/*
 * Renders a full-width column with two tappable rows, one to show an attachment and one to
 * download it, each with an icon and a label. The composable keeps no state: each row only invokes
 * the callback it was given, so the caller decides what opening or downloading does and when the
 * sheet goes away. Both rows share one layout and text style, and each carries a test tag so UI
 * tests can find the sheet and either action.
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
import lv.inbox.mailapp.theme.R as ThemeR

@Composable
fun AttachmentBottomSheet(
    onAttachmentOpenClick: () -> Unit,
    onAttachmentDownloadClick: () -> Unit
) {
    // Read from the composition local, so the label color follows whatever custom resources the
    // surrounding theme provides.
    val customResources = LocalAppCustomResources.current

    // The 16dp outer padding surrounds both rows, which stack from the top, aligned to the start.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .testTag("message_attachment_sheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Because clickable comes before the 12dp padding in the chain, the whole padded row
        // responds to taps, not just the icon and text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("message_attachment_open")
                .then(
                    Modifier
                        .clickable {
                            // The callback takes no arguments, so the caller must already know
                            // which attachment the sheet refers to.
                            onAttachmentOpenClick()
                        }
                )
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = ThemeR.drawable.show_download_icon),
                contentDescription = "Show Attachment",
            )
            Spacer(Modifier.width(8.dp))
            // The color converts lightModeLabelPrimary into a Compose Color. The download row
            // repeats this same style, so any change must be made in both places.
            Text(
                text = stringResource(id = R.string.show_attachment),
                style = TextStyle(
                    fontSize = 18.sp,
                    lineHeight = 22.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(400),
                    color = Color(customResources.lightModeLabelPrimary),
                    letterSpacing = 0.02.sp,
                )
            )
        }

        // Mirrors the open row, with its own test tag, icon, label and callback.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("message_attachment_download")
                .then(
                    Modifier
                        .clickable {
                            onAttachmentDownloadClick()
                        }
                )
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = ThemeR.drawable.download_attachment_icon),
                contentDescription = "Download Attachment",
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = stringResource(id = R.string.download_attachment),
                style = TextStyle(
                    fontSize = 18.sp,
                    lineHeight = 22.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(400),
                    color = Color(customResources.lightModeLabelPrimary),
                    letterSpacing = 0.02.sp,
                )
            )
        }

    }
}
