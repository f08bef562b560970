/*
 * Writes the compact mode flag under a key separate from the COMPACT_MESSAGE_LIST key.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveMessageListCompactMode(isCompact: Boolean) {
  set(SettingsDataStoreImpl.MESSAGE_LIST_COMPACT_MODE, isCompact)
}
