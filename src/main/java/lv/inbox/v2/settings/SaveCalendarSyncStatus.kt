/*
 * Writes the calendar sync flag into these preferences, replacing any earlier value.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveCalendarSyncStatus(isCalendarSync: Boolean) {
  set(SettingsDataStoreImpl.IS_CALENDAR_SYNC_ON, isCalendarSync)
}
