/*
 * Stores the push notifications cancel flag in mutable preferences, replacing any earlier value.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.savePushNotificationsCancel(enabled: Boolean) {
    this[SettingsDataStoreImpl.PUSH_NOTIFICATIONS_CANCEL] = enabled
}
