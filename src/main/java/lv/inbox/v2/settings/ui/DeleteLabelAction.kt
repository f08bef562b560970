/*
 * Builds a remembered label-delete handler: calling it with a label id passes the id to
 * onDeleteLabel and then calls navigateBack with the close callback and route state.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun rememberDeleteLabelAction(
    onDeleteLabel: (Int) -> Unit,
    onSettingsCloseClick: () -> Unit,
    currentRouteDelegate: MutableState<String>
): (Int) -> Unit {
    // The same handler is reused across recompositions until any of the three inputs is replaced.
    return remember(onDeleteLabel, onSettingsCloseClick, currentRouteDelegate) {
        DeleteLabelAction(
            onDeleteLabel = onDeleteLabel,
            onSettingsCloseClick = onSettingsCloseClick,
            currentRouteDelegate = currentRouteDelegate
        )
    }
}

private class DeleteLabelAction(
    private val onDeleteLabel: (Int) -> Unit,
    private val onSettingsCloseClick: () -> Unit,
    private val currentRouteDelegate: MutableState<String>
) : (Int) -> Unit {
    override fun invoke(labelId: Int) {
        // Runs first; if it throws, navigateBack is not reached.
        onDeleteLabel.invoke(labelId)
        navigateBack(
            onSettingsCloseClick,
            currentRouteDelegate
        )
    }
}
