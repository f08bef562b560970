/*
 * Maps each Preferences snapshot from the upstream flow to the SHOW_IMAGES flag and emits that
 * Boolean to the caller's collector through the nested Collector.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsDataStoreImplSpecialMap9(private val unsafeTransform: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        unsafeTransform.collect(Collector(collector))
    }
    /**
     * Emits one value for every snapshot it receives, so repeated identical flags are not filtered
     * out here.
     */
    class Collector(private val unsafeFlow: FlowCollector<Boolean>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            val preferences = value
            // Images are shown unless the preference has been set otherwise
            unsafeFlow.emit(
                (preferences[SettingsDataStoreImpl.SHOW_IMAGES] ?: true)
            )
        }
    }
}
