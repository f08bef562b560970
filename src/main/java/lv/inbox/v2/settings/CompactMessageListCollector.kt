/*
 * Turns each Preferences snapshot into the COMPACT_MESSAGE_LIST flag, defaulting to false when
 * absent; equal consecutive values are not filtered out.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class CompactMessageListCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[SettingsDataStoreImpl.COMPACT_MESSAGE_LIST] ?: false
        )
    }
}
