/*
 * Stores the compact message list flag, overwriting any value already held under that key.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveCompactMessageList(enabled: Boolean) {
  set(SettingsDataStoreImpl.COMPACT_MESSAGE_LIST, enabled)
}
