/*
 * Folder-pick handler that holds back the selection callback until the drawer has closed.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.webdav.data.WebDavItem

/** Закрывает drawer, затем передаёт выбранную папку домена в `onDomainFolderSelected`. */
internal class DomainFolderSelectAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onDomainFolderSelected: (WebDavItem) -> Unit
) : (WebDavItem) -> Unit {
    override fun invoke(folder: WebDavItem) {
        // Both steps run in one coroutine, so onDomainFolderSelected runs only after close()
        // returns; if the scope is cancelled first, the callback is not called.
        scope.launch {
            drawerState.close()
            onDomainFolderSelected(folder)
        }
    }
}
