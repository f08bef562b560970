/*
 * Switches to the feedback screen by passing the "feedback_setting" route key and the shared route
 * state to navigate.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

private class NavigateToFeedback(private val currentRoute: MutableState<String>) : () -> Unit {
    override fun invoke() =
        navigate(currentRoute, "feedback_setting")
}
