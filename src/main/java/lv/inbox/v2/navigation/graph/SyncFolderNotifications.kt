/*
 * Turns notifications on for each selected folder, then off for every listed folder not selected.
 */
package lv.inbox.v2.navigation.graph

import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

suspend fun syncFolderNotifications(
    welcomeScreenViewModel: WelcomeScreenViewModel,
    folderViewModel: FolderViewModel
) {
    welcomeScreenViewModel.selectedFolderList.value.forEach {
        folderViewModel.turnOnNotificationToFolder(it.fullname)
    }
    welcomeScreenViewModel.folderSelectionData.value
        .folderList
        .forEach {
            // This check uses list equality, so a folder counts as selected only if an equal item
            // is in the list.
            if (!welcomeScreenViewModel.selectedFolderList.value.contains(it)) {
                folderViewModel.turnOffNotificationToFolder(it.fullname)
            }
        }
}
