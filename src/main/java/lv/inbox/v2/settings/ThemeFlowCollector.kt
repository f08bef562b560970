/*
 * Writes each emitted theme string into the view model's _themeFlow state, replacing the prior
 * value.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.FlowCollector

internal class ThemeFlowCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel._themeFlow.value = value
    }
}
