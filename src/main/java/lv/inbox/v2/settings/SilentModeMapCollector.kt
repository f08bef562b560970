/*
 * Maps each Preferences snapshot to the stored silent-mode flag; here the missing-key default is
 * true, not false, and is emitted only when the key is absent.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class SilentModeMapCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        value[SettingsDataStoreImpl.NOTIFICATION_SILENT_MODE]?.let {
            collector.emit(
                it
            )
        } ?: collector.emit(true)
    }
}
