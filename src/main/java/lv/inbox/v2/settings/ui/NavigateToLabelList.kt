/*
 * Switches to the label list by passing the "label_list_setting" route key and the shared route
 * state to navigate.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

private class NavigateToLabelList(private val currentRoute: MutableState<String>) : () -> Unit {
    override fun invoke() =
        navigate(currentRoute, "label_list_setting")
}
