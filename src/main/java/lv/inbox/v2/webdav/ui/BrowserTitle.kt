/*
 * Renders the top bar title as a composable object, picking the account username or the current
 * folder name from a BrowserState, with a shared string resource as fallback.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.viewmodel.BrowserState

/** Заголовок TopAppBar: имя пользователя в корне, иначе имя текущей папки. */
internal class BrowserTitle(
    private val isRootFolder: Boolean,
    private val state: BrowserState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each branch falls back to webdav_files when its name is empty; for example, at the root
        // with username "" the title is that resource string.
        val title = if (isRootFolder) {
            state.username.takeIf { it.isNotEmpty() } ?: stringResource(R.string.webdav_files)
        } else {
            state.currentFolder.name.takeIf { it.isNotEmpty() } ?: stringResource(R.string.webdav_files)
        }
        // One line with an ellipsis stops a long folder name from wrapping in the bar.
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
