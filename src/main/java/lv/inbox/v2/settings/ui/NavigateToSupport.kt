/*
 * Switches to support by passing the "support_setting" route key and the shared route state to
 * navigate.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

private class NavigateToSupport(private val currentRoute: MutableState<String>) : () -> Unit {
    override fun invoke() =
        navigate(currentRoute, "support_setting")
}
