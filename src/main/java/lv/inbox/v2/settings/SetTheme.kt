/*
 * Stores the theme mode string as given, replacing the previously saved theme.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setTheme(theme: String) {
    this[SettingsDataStoreImpl.THEME_MODE] = theme
}
