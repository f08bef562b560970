/*
 * Emits CONTACT_SYNC_SHEET_LAST_SHOWN from each snapshot as a Long, using 0L when the key has
 * never been written.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ContactSyncSheetLastShownCollector(private val downstream: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsDataStoreImpl.CONTACT_SYNC_SHEET_LAST_SHOWN] ?: 0L)
    }
}
