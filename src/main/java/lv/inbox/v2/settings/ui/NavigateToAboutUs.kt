/*
 * Switches to the about screen by passing the "about_as_setting" route key and the shared route
 * state to navigate.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

private class NavigateToAboutUs(private val currentRoute: MutableState<String>) : () -> Unit {
    override fun invoke() =
        navigate(currentRoute, "about_as_setting")
}
