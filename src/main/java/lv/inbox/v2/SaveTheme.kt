/*
 * Preferences edit block that stores the theme string; MainActivity treats any value other than
 * "dark" or "light" as following the system.
 */
package lv.inbox.v2

import androidx.datastore.preferences.core.MutablePreferences

import lv.inbox.v2.settings.SettingsDataStoreImpl

class SaveTheme(private val theme:String) : suspend (MutablePreferences) -> Unit  {
    override suspend fun invoke(preferences:  MutablePreferences) {
        preferences[SettingsDataStoreImpl.THEME_MODE] = theme
    }
}
