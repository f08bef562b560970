package lv.inbox.v2.settings.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel

/**
 * Thin wrapper that applies the theme chosen by themeMode, then hands every state holder and
 * callback to RenameSheetContent unchanged, so sheet visibility is still owned by the
 * caller's MutableState flags.
 */
@Composable
fun ColumnScope.FolderSettingsSheetContent(
    themeMode: String,
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    showRenameBottomSheet: MutableState<Boolean>,
    showDeleteBottomSheet: MutableState<Boolean>,
    folderViewModel: FolderViewModel,
    context: Context,
    selectedFolder: FolderModel,
    onSettingsCloseClick: () -> Unit
) {
    JetPackComposeTheme(themeMode) {
        RenameSheetContent(
            coroutineScope = coroutineScope,
            sheetState = sheetState,
            showRenameBottomSheet = showRenameBottomSheet,
            showDeleteBottomSheet = showDeleteBottomSheet,
            folderViewModel = folderViewModel,
            context = context,
            selectedFolder = selectedFolder,
            onSettingsCloseClick = onSettingsCloseClick
        )()
    }
}
