/*
 * Handler for leaving notification setup. It starts a background folder-notification sync only
 * when at least one folder was chosen. It then navigates to the home list at once, without waiting
 * for the sync.
 */
package lv.inbox.v2.navigation.graph

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

internal class ContinueToHomeAction(
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val navController: NavHostController,
    private val folderViewModel: FolderViewModel
) : () -> Unit {
    override fun invoke() {
        if (welcomeScreenViewModel.selectedFolderList.value.isNotEmpty()) {
            // A freshly created scope on the IO dispatcher is tied to no screen, so the sync is
            // not cancelled when this screen leaves the back stack.
            CoroutineScope(Dispatchers.IO).launch {
                syncFolderNotifications(
                    welcomeScreenViewModel,
                    folderViewModel
                )
            }
        }
        navController.navigate(Screen.HomeListScreen.route, HomeListNavOptions)
    }

}
