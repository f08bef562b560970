/*
 * Stores the notification start time string as given, without parsing or checking it.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveStartTime(time: String) {
    this[SettingsDataStoreImpl.NOTIFICATION_START_TIME] = time
}
