/*
 * Maps each Preferences snapshot to the stored start-time string; because emit returns Unit, never
 * null, "22:00" is emitted only when the key is absent.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class StartTimeMapCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        value[SettingsDataStoreImpl.NOTIFICATION_START_TIME]?.let {
            collector.emit(
                it
            )
        } ?: collector.emit("22:00")
    }
}
