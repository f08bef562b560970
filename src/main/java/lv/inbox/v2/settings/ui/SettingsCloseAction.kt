/*
 * Wraps onSettingsCloseClick in a remembered handler that forwards each call straight on and never
 * touches the route state. It is rebuilt when the callback changes.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun rememberSettingsCloseAction(onSettingsCloseClick: () -> Unit): () -> Unit {
    return remember(onSettingsCloseClick) {
        SettingsCloseAction(
            onSettingsCloseClick = onSettingsCloseClick
        )
    }
}

private class SettingsCloseAction(
    private val onSettingsCloseClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSettingsCloseClick.invoke()
    }
}
