/*
 * Places the miscellaneous preferences section in a lazy list and ties it to the shared locale
 * state, so the section both reads the current locale and can replace it.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.util.Locale
import lv.inbox.v2.settings.SettingsViewModel

@Composable
internal fun LazyItemScope.MiscItem(
    settingsViewModel: SettingsViewModel,
    themeMode: String,
    localAppLocale: MutableState<Locale>,
) {
    MiscPreferencesSection(
        settingsViewModel = settingsViewModel,
        themeMode = themeMode,
        currentLocale = localAppLocale.value,
        onLocalAppLocaleChange = remember {
            SetLocalAppLocale(
                localAppLocale = localAppLocale,
            )
        },
    )
}
