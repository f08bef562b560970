/*
 * Draws one row of a move-to-folder list inside a lazy list. The folder at the given index is
 * shown as a 22dp centred icon followed by its label, and a tap anywhere on the 48dp row passes
 * that FolderModel to onFolderClick. The caller passes the whole list and an index rather than the
 * item itself, plus a Context used to resolve the label. Nothing is remembered between
 * recompositions, so each pass reads the model afresh.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.model.Folder
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.settings.ui.getFolderIcon

@Composable
fun LazyItemScope.MoveToFolderItemContent(
    items: List<FolderModel>,
    index: Int,
    onFolderClick: (FolderModel) -> Unit,
    context : Context
) {
    // The index must lie within items, or this throws IndexOutOfBoundsException before anything is
    // drawn.
    val model = items[index]
    // For example, a fullname of "INBOX/Sent.Items" gives the tag
    // "move_to_folder_inbox_sent_items". Because indication is null, a tap shows no ripple or
    // other press feedback.
    Row(
        horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            // Test tag built from the folder's full name with separators replaced
            .testTag("move_to_folder_${
                model.fullname
                    .replace("/", "_")
                    .replace(".", "_")
                    .replace("@", "_")
                    .lowercase()
            }")
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                onClick = {
                    onFolderClick(model)
                }
            )

    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(22.dp),
            contentAlignment = Alignment.Center
        ) {
            // The result is passed to painterResource, so it must be a drawable resource id.
            val icon = getFolderIcon(model)

            Icon(
                painter = painterResource(icon),
                contentDescription = "Folder icon",
                modifier = Modifier
                    .padding(1.dp)
                    .width(22.dp)
                    .height(22.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
        // The label comes from model.name, while the test tag uses model.fullname. The text colour
        // comes from the app's custom resources, not the Material colour scheme used for the icon
        // tint.
        Text(
            Folder.getTranslationIdByFolder(
                model.name,
                context
            ),
            modifier = Modifier.padding(start = 20.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 18.sp,
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight(400),
                lineHeight = 22.sp,
                letterSpacing = 0.02.sp
            ),
        )
    }
    // The spacer sits outside the Row, so each item takes 52dp: the 48dp row plus a 4dp gap that
    // cannot be clicked.
    Spacer(modifier = Modifier.height(4.dp))
}
