/*
 * Folder tap handler that hands the tapped folder to folderSelection on the welcome view model's
 * folder selection data, on the IO dispatcher.
 */
package lv.inbox.v2.navigation.graph

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

internal class OnFolderSelected(
    private val coroutineScope: CoroutineScope,
    private val welcomeScreenViewModel: WelcomeScreenViewModel
) : (FolderModel) -> Unit {
    override fun invoke(it: FolderModel) {
        coroutineScope.launch(Dispatchers.IO) {
            it.let { it1 ->
                welcomeScreenViewModel.folderSelectionData.value.folderSelection(
                    it1
                )
            }
        }
    }

}
