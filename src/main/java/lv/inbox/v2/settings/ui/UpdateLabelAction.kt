/*
 * Builds a remembered label-update handler: it passes the edited UserLabel to onUpdateLabel and
 * then calls navigateBack with the close callback and route state.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lv.inbox.v2.labels.data.UserLabel

@Composable
internal fun rememberUpdateLabelAction(
    onUpdateLabel: (UserLabel) -> Unit,
    onSettingsCloseClick: () -> Unit,
    currentRouteDelegate: MutableState<String>
): (UserLabel) -> Unit {
    // The handler is kept across recompositions until one of the three inputs is replaced.
    return remember(onUpdateLabel, onSettingsCloseClick, currentRouteDelegate) {
        UpdateLabelAction(
            onUpdateLabel = onUpdateLabel,
            onSettingsCloseClick = onSettingsCloseClick,
            currentRouteDelegate = currentRouteDelegate
        )
    }
}

private class UpdateLabelAction(
    private val onUpdateLabel: (UserLabel) -> Unit,
    private val onSettingsCloseClick: () -> Unit,
    private val currentRouteDelegate: MutableState<String>
) : (UserLabel) -> Unit {
    override fun invoke(label: UserLabel) {
        // Runs before navigateBack, so if this update throws, the navigation is skipped.
        onUpdateLabel.invoke(label)
        navigateBack(
            onSettingsCloseClick,
            currentRouteDelegate
        )
    }
}
