/*
 * Lays out the move-to-folder bottom sheet as a styled title, a fixed gap, and then the folder
 * list in a box that takes the remaining height. Only the list is wrapped in JetPackComposeTheme
 * with the given theme mode and locale. The title sits outside that wrapper and reads its colour
 * from the surrounding composition. The click callback, scope, dismiss callback and sheet state
 * are passed through unchanged to MoveToFolderContent.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.model.FolderModel
import java.util.Locale

/**
 * Declared on ColumnScope, so it can only be called from inside a column's content.
 */
@Composable
internal fun ColumnScope.MoveToBottomSheetContent(
    themeMode: String,
    locale: Locale,
    folderList: List<FolderModel>,
    onFolderCLick: (FolderModel) -> Unit,
    scope: CoroutineScope,
    onDismiss: () -> Unit,
    bottomSheetState: SheetState
) {
    // Tagged move_to_sheet so UI tests can find the sheet; the 16dp padding applies on all four
    // sides.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .testTag("move_to_sheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The colour comes from LocalAppCustomResources outside the theme wrapper below, so
        // JetPackComposeTheme does not change the title.
        Text(
            text = stringResource(R.string.move_to_folder),
            modifier = Modifier.padding(top = 1.dp, bottom = 4.dp),
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight(500),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.15.sp,
                lineHeight = 24.sp,
            )
        )

        // With a one-line title at default font scale, the list starts 16 + 1 + 24 + 4 + 15 = 60dp
        // below the column's top.
        Spacer(Modifier.height(15.dp))

        // This box is the only weighted child, so it gets all the height left after the title and
        // spacer. The 0.87 value would only matter relative to other weighted siblings.
        Box(modifier = Modifier.weight(0.87f), contentAlignment = Alignment.TopStart) {
            JetPackComposeTheme(themeMode, locale, false) {
                MoveToFolderContent(folderList, onFolderCLick, scope, onDismiss, bottomSheetState)
            }
        }
    }
}
