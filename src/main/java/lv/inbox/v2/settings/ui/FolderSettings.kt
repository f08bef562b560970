/*
 * Lays out one folder's settings page. A Scaffold takes its top bar from FolderSettingsTopBar, and
 * its body is FolderSettingsScaffoldContent, which receives the scaffold padding and the same
 * callbacks.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel

/** One folder's settings: the top bar with its name and back button over FolderSettingsScaffoldContent. */
@Composable
fun FolderSettings(
    folderViewModel: FolderViewModel,
    theme: String,
    folderModel: FolderModel,
    onCloseClick: () -> Unit,
    onMarkAllAsRead: (String) -> Unit,
) {
    // Rebuilt only when folderModel or onCloseClick changes. A caller passing a new lambda on
    // every recomposition would rebuild it each time.
    val topBar = remember(folderModel, onCloseClick) { FolderSettingsTopBar(folderModel, onCloseClick) }
    Scaffold(topBar = { topBar() }) { padding ->
        FolderSettingsScaffoldContent(
            scaffoldPadding = padding,
            selectedFolder = folderModel,
            folderViewModel = folderViewModel,
            onMarkAllAsReadClick = onMarkAllAsRead,
            themeMode = theme,
            onSettingsCloseClick = onCloseClick
        )
    }
}
