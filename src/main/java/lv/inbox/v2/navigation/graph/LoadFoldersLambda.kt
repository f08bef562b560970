/*
 * Loads the folder list for the signed-in account, passing the account name, and times the call.
 */
package lv.inbox.v2.navigation.graph

import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.login.AuthenticationViewModel

class LoadFoldersLambda(
    private val authenticationViewModel: AuthenticationViewModel,
    private val folderViewModel: FolderViewModel
) {
    operator fun invoke() {
        val startMillis = System.currentTimeMillis()
        // With no account, nothing is loaded, but the elapsed time is still measured.
        authenticationViewModel.account?.let {
            folderViewModel.loadFolders(it.name)
        }
        val elapsedMillis = System.currentTimeMillis() - startMillis
        "✅ loadFolders completed in ${elapsedMillis}ms"
    }
}
