/*
 * Exposes the compact list flag as a Flow; each collect call starts its own upstream collection
 * through a new CompactMessageListCollector.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CompactMessageListFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(CompactMessageListCollector(collector))
    }
}
