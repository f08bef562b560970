/*
 * Builds the centre-aligned top app bar for the browser screen. The title and navigation icon come
 * from two helper objects that are constructed on each composition and invoked immediately.
 * isRootFolder goes to both helpers, while the coroutine scope and drawerState go only to the
 * navigation button. The bar's container colour is the theme background.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import lv.inbox.v2.webdav.viewmodel.BrowserState

// Top bar of the browser's Scaffold; the navigation icon either goes back or opens the drawer.
internal class BrowserTopAppBarContent(
    private val isRootFolder: Boolean,
    private val state: BrowserState,
    private val handleNavigateBack: () -> Unit,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        CenterAlignedTopAppBar(
            title = { BrowserTitle(isRootFolder, state)() },
            navigationIcon = { DrawerNavigationButton(isRootFolder, handleNavigateBack, scope, drawerState)() },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.background)
        )
    }
}
