/*
 * Records the contact sync sheet timestamp as a Long under its own key.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveContactSyncSheetLastShown(timestamp: Long) {
  set(SettingsDataStoreImpl.CONTACT_SYNC_SHEET_LAST_SHOWN, timestamp)
}
