/*
 * Lays out one drawer folder row as a horizontal Row that fills its parent and is painted in the
 * given background colour. The row holds the icon, then the name text taking the leftover width,
 * then the unread count. Test tags on the row and on the count carry the folder's full name, so UI
 * tests can find a row by it.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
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

/**
 * The inside of a drawer folder row: the folder's icon, its translated name (bold while it has
 * recent mail or is selected) and its unread count, which is its own click target.
 */
@Composable
internal fun folderNavigationDrawerItemContent(
    cardBackgroundColor: Color,
    onFolderItemClick: () -> Unit,
    folderName: String,
    isSelected: Boolean,
    folderUnread: Long,
    folderFullName: String,
    folder: FolderModel?,
    folderRecent: Long,
) {
    // Read here because the name translation below needs a Context.
    val context = LocalContext.current
    // fillMaxSize lets the caller's surrounding container set the row's size. The tag is
    // "drawer_folder_" plus the full name, for example drawer_folder_Work for a folder whose full
    // name is Work.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(cardBackgroundColor)
            .testTag("drawer_folder_$folderFullName")
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When folder is null, a FolderModel is built from the full name and the name alone, so
        // getFolderIcon still receives a model. The null description keeps the icon out of
        // accessibility, leaving the name text to speak for the row.
        Icon(
            painter = painterResource(getFolderIcon(folder ?: FolderModel(fullname = folderFullName, name = folderName))),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
        // weight(1f) takes the width left after the icon and the count, which pushes the count to
        // the row's end. The weight is 500 when the row is selected or has recent mail, so recent
        // 0 and not selected gives 400, and recent 2 gives 500.
        Text(
            text = Folder.getTranslationIdByFolder(folderName, context),
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp, bottom = 2.dp),
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight(if (isSelected || folderRecent > 0) 500 else 400),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.02.sp,
                lineHeight = 21.sp
            )
        )
        // A count of zero or less draws nothing, so the row then holds only the icon and the name.
        if (folderUnread > 0) {
            // Within this function, only this count carries a clickable modifier, and it calls
            // onFolderItemClick.
            Text(
                text = folderUnread.toString(),
                modifier = Modifier
                    .testTag("drawer_folder_unread_$folderFullName")
                    .clickable(onClick = onFolderItemClick),
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 14.sp,
                    fontFamily = FontFamily.Default
                )
            )
        }
    }
}
