/*
 * Adds the files destination to the navigation graph. It resolves a WebDav view model held at
 * activity scope, points it at the active account's folder whenever the account name changes, and
 * shows the browser screen inside the app theme with back popping the stack.
 */
package lv.inbox.v2.navigation.graph

import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.webdav.ui.BrowserScreen
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

fun NavGraphBuilder.addFilesScreen(
    themeMode: String,
    navController: NavHostController,
    accountManager: AccountManagerSingleton
) {
    composable(Screen.FilesScreen.route) {
        // Scope the view model to the activity rather than to this back stack entry.
        val activity = LocalContext.current as? ComponentActivity
        // Falls back to the composition's owner when the context is not a ComponentActivity; the
        // !! throws if that owner is absent too.
        val viewModelStoreOwner: ViewModelStoreOwner = activity
            ?: LocalViewModelStoreOwner.current!!

        val viewModel: WebDavViewModel = hiltViewModel(viewModelStoreOwner)

        // With no active account the name is empty, so the effect below does nothing.
        val webDavUsername = accountManager.activeAccount?.name ?: ""

        // Open the user's folder whenever the account name changes
        LaunchedEffect(webDavUsername) {
            if (webDavUsername.isNotEmpty()) {
                viewModel.setUsername(webDavUsername)
                // Runs after the name is set; each new account name restarts the effect and
                // repeats all three calls.
                viewModel.queryWebDavRoot()
                viewModel.openUserFolder(webDavUsername)
            }
        }

        JetPackComposeTheme(themeMode = themeMode) {
            BrowserScreen(
                viewModel = viewModel,
                onNavigateBack = { navController.popBackStack() },
                navHostController = navController,
                themeMode = themeMode,
                accountManager = accountManager
            )
        }
    }
}
