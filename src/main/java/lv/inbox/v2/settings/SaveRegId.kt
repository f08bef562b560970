/*
 * Stores the push registration id in mutable preferences, overwriting any previous id.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveRegId(id: String) {
    this[SettingsDataStoreImpl.PUSH_REG_ID] = id
}
