/*
 * Wraps the settings close action as a no-argument function that passes its stored callback and
 * route state to navigateBack.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

private class CloseSettings(
    private val onSettingsCloseClick: () -> Unit,
    private val currentRoute: MutableState<String>,
) : () -> Unit {
    override fun invoke() = navigateBack(onSettingsCloseClick, currentRoute)
}
