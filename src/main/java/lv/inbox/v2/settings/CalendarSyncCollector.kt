/*
 * Maps each Preferences snapshot to the IS_CALENDAR_SYNC_ON flag, emitting false when the key is
 * unset; unchanged values are emitted again.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class CalendarSyncCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[SettingsDataStoreImpl.IS_CALENDAR_SYNC_ON] ?: false
        )
    }
}
