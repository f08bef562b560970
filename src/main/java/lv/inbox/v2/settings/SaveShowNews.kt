/*
 * Stores the show news flag in mutable preferences, replacing the previous value.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveShowNews(enabled: Boolean) {
    this[SettingsDataStoreImpl.SHOW_NEWS] = enabled
}
