/*
 * Wraps navigateBack in a remembered no-argument handler, so a composable can hand on a stable
 * callback that forwards the close callback and the route state.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun rememberNavigateBackAction(
    onSettingsCloseClick: () -> Unit,
    currentRouteDelegate: MutableState<String>
): () -> Unit {
    // A fresh handler is built only when the callback or the state holder changes.
    return remember(onSettingsCloseClick, currentRouteDelegate) {
        NavigateBackAction(
            onSettingsCloseClick = onSettingsCloseClick,
            currentRouteDelegate = currentRouteDelegate
        )
    }
}

private class NavigateBackAction(
    private val onSettingsCloseClick: () -> Unit,
    private val currentRouteDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        navigateBack(
            onSettingsCloseClick,
            currentRouteDelegate
        )
    }
}
