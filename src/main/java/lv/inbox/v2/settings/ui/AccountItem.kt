/*
 * Places the account section in a lazy list, passing the view model and theme mode through
 * unchanged.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.util.Locale
import lv.inbox.v2.settings.SettingsViewModel

@Composable
internal fun LazyItemScope.AccountItem(
    settingsViewModel: SettingsViewModel,
    themeMode: String,
    localAppLocale: MutableState<Locale>,
) {
    // Reading the locale state's value here makes this item recompose whenever the shared locale
    // is replaced.
    AccountSection(
        settingsViewModel = settingsViewModel,
        themeMode = themeMode,
        currentLocale = localAppLocale.value,
    )
}
