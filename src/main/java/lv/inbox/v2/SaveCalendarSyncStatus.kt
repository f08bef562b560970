/*
 * Preferences edit block that stores whether calendar sync is on; it is meant to be passed to a
 * DataStore edit call.
 */
package lv.inbox.v2

import androidx.datastore.preferences.core.MutablePreferences

import lv.inbox.v2.settings.SettingsDataStoreImpl

class SaveCalendarSyncStatus(private val isOn: Boolean) : suspend (MutablePreferences) -> Unit  {
    override suspend fun invoke(preferences:  MutablePreferences) {
        preferences[SettingsDataStoreImpl.IS_CALENDAR_SYNC_ON] = isOn
    }
}
