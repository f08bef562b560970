/*
 * Stores whether contacts are saved on send, overwriting the previous flag.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveSaveContactOnSend(enabled: Boolean) {
    this[SettingsDataStoreImpl.SAVE_CONTACT_ON_SEND] = enabled
}
