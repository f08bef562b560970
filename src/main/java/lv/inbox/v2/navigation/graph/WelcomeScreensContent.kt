/*
 * Composable wrapper for the notification folder setup screen. It reads the folder list and the
 * selected folders from the welcome view model as Compose state. It passes them, with the injected
 * tap handler, to the layout, and uses ContinueToHomeAction to close the screen.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import lv.inbox.v2.welcome.ui.NotificationsScreenLayout

internal class WelcomeScreensContent(
    private val navController: NavHostController,
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val onFolderSelected: (FolderModel) -> Unit,
    private val folderViewModel: FolderViewModel,
) {

    @Composable
    operator fun invoke() {
        NotificationsScreenLayout(
            navController,
            welcomeScreenViewModel.folderSelectionData.collectAsState().value.folderList,
            welcomeScreenViewModel.selectedFolderList.collectAsState().value,
            onFolderSelected,
            onNotificationsFolderListClose = ContinueToHomeAction(
                welcomeScreenViewModel,
                navController,
                folderViewModel,
            ),
        )
    }

}
