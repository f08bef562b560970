/*
 * Sets the feedback dialog flag to true first, then closes settings through navigateBack using the
 * same route state.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

private suspend fun showFeedbackAndClose(
    showFeedbackDialog: MutableState<Boolean>,
    onSettingsCloseClick: () -> Unit,
    currentRoute: MutableState<String>,
) {
    showFeedbackDialog.value = true
    navigateBack(onSettingsCloseClick, currentRoute)
}
