/*
 * Stores the notification end time as the given string, without parsing or checking it.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveEndTime(time: String) {
  set(SettingsDataStoreImpl.NOTIFICATION_END_TIME, time)
}
