/*
 * Writes the contact sync flag into these preferences, replacing any earlier value.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveContactSyncStatus(isContactSync: Boolean) {
  set(SettingsDataStoreImpl.IS_CONTACT_SYNC_ON, isContactSync)
}
