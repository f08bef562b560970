/*
 * Exposes the calendar sync flag as a Flow by wrapping each downstream collector in
 * CalendarSyncCollector while collecting upstream.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CalendarSyncFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(CalendarSyncCollector(collector))
    }
}
