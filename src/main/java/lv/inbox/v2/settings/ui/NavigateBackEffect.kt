/*
 * Calls navigateBack with the close callback and route state as soon as this composable enters
 * composition, and again whenever either key changes.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
internal fun rememberNavigateBackEffect(
    onSettingsCloseClick: () -> Unit,
    currentRouteDelegate: MutableState<String>
): Unit {
    // Changing either key cancels the current coroutine and starts it over.
    LaunchedEffect(onSettingsCloseClick, currentRouteDelegate) {
        navigateBack(
            onSettingsCloseClick,
            currentRouteDelegate
        )
    }
}
