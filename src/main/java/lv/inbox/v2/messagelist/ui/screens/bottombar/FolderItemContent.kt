/*
 * Draws one entry of a lazy list of folders: a fixed-width folder icon and the folder's translated
 * name in a 48dp clickable row, followed by a 4dp gap. The class implements the composable
 * function type (LazyItemScope, Int) -> Unit, so an instance can be passed straight to a lazy list
 * as item content, which then calls invoke with each index. A click wraps the callback and the
 * tapped folder in a FolderClickAction. Each row also carries a test tag derived from the folder's
 * full name.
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
 * items is read by position, so it must match the item count given to the lazy list; context is
 * used only to resolve the translated folder name.
 */
internal class FolderItemContent(
    private val items: List<FolderModel>,
    private val onFolderCLick: (FolderModel) -> Unit,
    private val context : Context,
) : @Composable (LazyItemScope, Int) -> Unit {

    /**
     * Called once for each index the list composes; the scope parameter is not used.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Throws IndexOutOfBoundsException if i is outside items.
        val folder = items[i]

        // Test tag suffix: full folder name with separators replaced by underscores
        val folderId =
            folder.fullname
                .replace("/", "_")
                .replace(".", "_")
                .replace("@", "_")
                .lowercase()

        // Example tag: fullname Work/Sub.A@b becomes move_to_folder_work_sub_a_b; because case is
        // dropped and three different characters all become underscores, distinct folders can end
        // up with the same tag. The click has indication null, so no ripple is drawn, and a new
        // interaction source is created on every recomposition.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .testTag("move_to_folder_$folderId")
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null,
                        onClick = FolderClickAction(
                            onFolderCLick = onFolderCLick,
                            folder = folder,
                        ),
                    ),
            horizontalArrangement =
                Arrangement.spacedBy(
                    space = 0.dp,
                    alignment = androidx.compose.ui.Alignment.Start,
                ),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            // The fixed 22dp column keeps the names lined up whatever the icon artwork;
            // getFolderIcon picks the drawable resource from the folder.
            Box(
                modifier =
                    Modifier
                        .width(22.dp)
                        .fillMaxHeight(),
                contentAlignment = Alignment.Center,
                content = {
                    Icon(
                        painter =
                            painterResource(
                                id = getFolderIcon(folder = folder),
                            ),
                        contentDescription = "Folder icon",
                        modifier =
                            Modifier
                                .padding(1.dp)
                                .width(22.dp)
                                .height(22.dp),
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                },
            )
            // The label is looked up from folder.name rather than fullname, and its colour comes
            // from LocalAppCustomResources, not from the colorScheme that tints the icon.
            Text(
                text = Folder.getTranslationIdByFolder(folder.name, context),
                modifier =
                    Modifier.padding(
                        start = 20.dp,
                    ),
                style =
                    TextStyle(
                        color =
                            androidx.compose.ui.graphics
                                .Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 22.sp,
                    ),
            )
        }
        // Sits outside the Row, so the 4dp gap below each entry is not clickable.
        Spacer(modifier = Modifier.Companion.height(4.dp))
    }

}
