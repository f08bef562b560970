/*
 * Stores the notification tone URI as a plain string, without parsing it.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveNotificationTone(uri: String) {
  set(SettingsDataStoreImpl.NOTIFICATION_TONE, uri)
}
