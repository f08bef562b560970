/*
 * Emits IS_CONTACT_SYNC_ON from each Preferences snapshot and substitutes false when the key is
 * missing, so collectors never receive null.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ContactSyncCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[SettingsDataStoreImpl.IS_CONTACT_SYNC_ON] ?: false
        )
    }
}
