/*
 * Writes the push notification flag, overwriting whatever value the key held before.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.savePushNotifications(enabled: Boolean) {
  set(SettingsDataStoreImpl.PUSH_NOTIFICATIONS, enabled)
}
