/*
 * Each collect subscribes to the preferences flow and hands every snapshot to a PushRegIdCollector
 * that wraps the caller's String collector.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferencesMappedFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(PushRegIdCollector<Preferences>(collector))
    }
}
