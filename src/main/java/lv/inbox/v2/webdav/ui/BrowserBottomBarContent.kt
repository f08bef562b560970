package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import lv.inbox.v2.messagelist.ui.screens.bottombar.MessageListBottomNavigationBar
import lv.inbox.v2.webdav.data.WebDavItem

// The bottom navigation bar is only shown in portrait mode and while no files are selected.
internal class BrowserBottomBarContent(
    private val isLandscape: Boolean,
    private val navController: NavController?,
    private val themeMode: String?,
    private val selectedFiles: MutableState<Set<WebDavItem>>
) {
    @Composable
    operator fun invoke() {
        // Both nulls are checked, so callers without navigation or theme get no bar. Reading the
        // selection here brings the bar back once it is emptied.
        if (!isLandscape && navController != null && themeMode != null && this.selectedFiles.value.isEmpty()) {
            MessageListBottomNavigationBar(themeMode, navController)
        }
    }
}
