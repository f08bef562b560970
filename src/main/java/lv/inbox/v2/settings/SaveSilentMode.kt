/*
 * Stores the notification silent mode flag, overwriting any earlier value in preferences.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveSilentMode(enabled: Boolean) {
    this[SettingsDataStoreImpl.NOTIFICATION_SILENT_MODE] = enabled
}
