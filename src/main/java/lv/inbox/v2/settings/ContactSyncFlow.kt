/*
 * Adapts the preferences stream into a Boolean contact sync stream by collecting upstream via
 * ContactSyncCollector, suspending until upstream completes.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContactSyncFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ContactSyncCollector(collector))
    }
}
