/*
 * Preferences edit block that stores whether push notifications are enabled; it is meant to be
 * passed to a DataStore edit call.
 */
package lv.inbox.v2

import androidx.datastore.preferences.core.MutablePreferences

import lv.inbox.v2.settings.SettingsDataStoreImpl

class SaveNotificationPermission(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit  {
    override suspend fun invoke(preferences:  MutablePreferences) {
        preferences[SettingsDataStoreImpl.PUSH_NOTIFICATIONS] = enabled
    }
}
