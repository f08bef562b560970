/*
 * Forwards the push registration id from each Preferences snapshot to a string collector, and
 * sends an empty string when the id is unset.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class PushRegIdCollector<T>(
    private val thisUnsafeFlow: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        thisUnsafeFlow.emit(value[SettingsDataStoreImpl.PUSH_REG_ID].orEmpty())
    }
}
