/*
 * Stores the send attachment status integer, replacing any earlier status value.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveSendAttachment(status: Int) {
    this[SettingsDataStoreImpl.SEND_ATTACHMENT] = status
}
