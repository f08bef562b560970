/*
 * Builds the TopAppBar navigation icon as a composable object that picks one of two buttons from a
 * flag given at construction. At the root, it opens the drawer through the shared scope. Deeper in
 * the tree, it calls the supplied back handler.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Кнопка навигации TopAppBar: в корне открывает drawer, иначе ведёт назад. */
internal class DrawerNavigationButton(
    private val isRootFolder: Boolean,
    private val handleNavigateBack: () -> Unit,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isRootFolder is fixed at construction, so the icon changes only when a new instance is
        // built with a different flag.
        if (isRootFolder) {
            // open() suspends while the drawer animates, which is why it is launched in the
            // supplied scope.
            IconButton(
                onClick = { scope.launch { drawerState.open() } },
                content = { Icon(Icons.Default.Menu, contentDescription = "Menu") }
            )
        } else {
            // The back callback is passed straight through, and this button does no navigation of
            // its own.
            IconButton(
                onClick = handleNavigateBack,
                content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Navigate back") }
            )
        }
    }
}
