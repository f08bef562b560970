/*
 * Stores the message list leading style as a raw string; no value is checked here.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveMessageListLeadingStyle(style: String) {
  set(SettingsDataStoreImpl.MESSAGE_LIST_LEADING_STYLE, style)
}
