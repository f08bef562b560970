/*
 * Stores the show images flag in mutable preferences, replacing the previous value.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveShowImage(enabled: Boolean) {
    this[SettingsDataStoreImpl.SHOW_IMAGES] = enabled
}
