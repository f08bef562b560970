/*
 * Writes each emitted theme string into the view model's _initialTheme state, overwriting the
 * previous value.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.FlowCollector

internal class InitialThemeFlowCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel._initialTheme.value = value
    }
}
