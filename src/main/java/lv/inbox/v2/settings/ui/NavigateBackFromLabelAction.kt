/*
 * Supplies a remembered no-argument handler that forwards to navigateBack with the close callback
 * and route state. Its body matches rememberNavigateBackAction.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun rememberNavigateBackFromLabelAction(
    onSettingsCloseClick: () -> Unit,
    currentRouteDelegate: MutableState<String>
): () -> Unit {
    // The same instance is returned on each recomposition until the callback or the route state
    // holder changes.
    return remember(onSettingsCloseClick, currentRouteDelegate) {
        NavigateBackFromLabelAction(
            onSettingsCloseClick = onSettingsCloseClick,
            currentRouteDelegate = currentRouteDelegate
        )
    }
}

private class NavigateBackFromLabelAction(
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
